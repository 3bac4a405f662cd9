/*
 * Sends every search-box text change to FakeManagerActivity.filterList for its activity, so the
 * list refilters per keystroke, while submit and clear do nothing.
 */
package app.search.fake

import com.ferfalk.simplesearchview.SimpleSearchView

import top.drararen.blackboxa.view.fake.FakeManagerActivity

class FakeManagerSearchListener(private val activity: FakeManagerActivity) : SimpleSearchView.OnQueryTextListener {
    override fun onQueryTextCleared() {}
    override fun onQueryTextSubmit(query: String) {}
    override fun onQueryTextChange(newText: String) {
        FakeManagerActivity.filterList(activity, newText)
    }
}
