package app.search.list

import com.ferfalk.simplesearchview.SimpleSearchView

import top.drararen.blackboxa.view.list.ListActivity

class ListSearchListener(private val activity: ListActivity) : SimpleSearchView.OnQueryTextListener {
    override fun onQueryTextCleared() {}
    override fun onQueryTextSubmit(query: String) {}
    override fun onQueryTextChange(newText: String) {
        // Each text change refilters right away; submit and clearing are left as no-ops.
        ListActivity.filterList(activity, newText)
    }
}
