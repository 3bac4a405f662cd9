package app.search.list

import com.ferfalk.simplesearchview.SimpleSearchView

import top.drararen.blackboxa.view.list.ListActivity

class ListSearchListener(private val activity: ListActivity) : SimpleSearchView.OnQueryTextListener {
    override fun onQueryTextCleared(): Boolean = false
    override fun onQueryTextSubmit(query: String): Boolean = false
    override fun onQueryTextChange(newText: String): Boolean {
        // Each text change refilters right away; submit and clear are left to the view.
        ListActivity.filterList(activity, newText)
        return true
    }
}
