package app.search.fake

import com.ferfalk.simplesearchview.SimpleSearchView

import top.drararen.blackboxa.view.fake.FakeManagerActivity

class FakeManagerSearchListener(private val activity: FakeManagerActivity) : SimpleSearchView.OnQueryTextListener {
    override fun onQueryTextCleared(): Boolean = false
    override fun onQueryTextSubmit(query: String): Boolean = false
    override fun onQueryTextChange(newText: String): Boolean {
        // Filters on every keystroke, so the list follows typing; submit is left to the view.
        FakeManagerActivity.filterList(activity, newText)
        return true
    }
}
