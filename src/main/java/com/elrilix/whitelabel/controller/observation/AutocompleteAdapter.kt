/*
 * Supplies dropdown suggestions for an autocomplete field: the filter computes matches from the
 * full item list, publishResults copies them into suggestions, and getCount, getItem and getView
 * read only that list. Until a filter pass publishes, suggestions is empty and the adapter reports
 * no rows. Matching uses a lowercase prefix in the default locale, and published suggestions are
 * sorted ignoring case.
 */
package com.elrilix.whitelabel.controller.observation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elrilix.whitelabel.R

import java.util.Locale

/**
 * Custom adapter for autocomplete text views. Keeps its own filter, which matches
 * items by case-insensitive prefix and sorts the suggestions.
 */
class AutocompleteAdapter(context: Context, private val viewResourceId: Int, items: ArrayList<String>) : ArrayAdapter<String>(context, viewResourceId, items) {
    private var nameFilter: AutocompleteFilter
    /**
     * Holds the same list that was passed to the superclass, not a copy, and every filter pass
     * reads from it.
     */
    private var itemsAll = ArrayList<String>()
    /**
     * Rows currently shown, written only by publishResults.
     */
    private val suggestions = ArrayList<String>()

    init {
        itemsAll = items
        nameFilter = AutocompleteFilter()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = vi.inflate(viewResourceId, null)
        }
        // Positions past the suggestion count render as blank text instead of throwing.
        val item: String = if (position < suggestions.size) suggestions[position] else ""
        val view_tv = view!!.findViewById<TextView>(R.id.value_tv)
        view_tv.text = item
        // Even rows get the primary selector and odd rows the secondary one, and the background is
        // set on every bind, so a reused view never keeps the wrong one.
        if (position % 2 == 0)
            view.background = ContextCompat.getDrawable(context, R.drawable.ic_selector_primary_dropdown)
        else
            view.background = ContextCompat.getDrawable(context, R.drawable.ic_selector_secondary_dropdown)
        return view
    }

    override fun getCount(): Int {
        return suggestions.size
    }

    override fun getItem(position: Int): String {
        return suggestions[position]
    }

    override fun getFilter(): Filter {
        return nameFilter
    }

    inner class AutocompleteFilter: Filter() {
        private val lock = Any()
        /**
         * For the prefix "ab" and the items "Abc", "xab" and "abd", this returns "Abc" and "abd".
         */
        override fun performFiltering(prefix: CharSequence?): FilterResults {
            val results = FilterResults()

            if (prefix != null && prefix.isNotEmpty()){
                val prefixString = prefix.toString().lowercase(Locale.getDefault())
                val filteredItems = ArrayList<String>()
                for (item in itemsAll){
                    if (item.lowercase(Locale.getDefault()).startsWith(prefixString)){
                        filteredItems.add(item)
                    }
                }
                results.values = filteredItems
                results.count = filteredItems.size
            } else {
                // A null or empty prefix returns the whole item list itself as the result.
                synchronized(lock){
                    results.values = itemsAll
                    results.count = itemsAll.size
                }
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A zero count leaves suggestions unchanged and invalidates the view instead of
            // notifying a change.
            if (results != null && results.count != 0) {
                if (results.values != null) {
                    suggestions.clear()
                    suggestions.addAll(results.values as ArrayList<String>)
                    suggestions.sortWith { lhs, rhs -> lhs.compareTo(rhs, ignoreCase = true) }
                }else suggestions.clear()
                notifyDataSetChanged()
            } else notifyDataSetInvalidated()
        }
    }
}
