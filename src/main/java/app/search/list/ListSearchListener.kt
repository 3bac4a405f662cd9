package app.search.list

import com.ferfalk.simplesearchview.SimpleSearchView

import top.drararen.blackboxa.view.list.ListActivity

class ListSearchListener(private val activity: ListActivity) : SimpleSearchView.a_2 {
    override fun a() {}
    override fun onQueryTextSubmit(query: String) {}
    override fun onQueryTextChange(newText: String) {
        // Each text change refilters right away; submit and a() are left as no-ops.
        ListActivity.filterList(activity, newText)
    }
}
