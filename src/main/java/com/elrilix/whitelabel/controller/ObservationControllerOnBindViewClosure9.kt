/*
 * Scrolls the recycler list to the item after the pair's first value. If the adapter's item count
 * equals the number of questions, it scrolls at once. Otherwise it waits for the next global
 * layout and scrolls 300 ms after it. A 400 ms fallback removes the listener and scrolls unless
 * the layout scroll has already run. The makeScroll flag is shared by both posted runnables.
 */
package com.elrilix.whitelabel.controller

import android.os.Handler
import android.util.Pair
import android.view.View
import android.view.ViewTreeObserver

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.widget.ScrollOffsetRecyclerView

import rx.functions.Action1

internal class ObservationControllerOnBindViewClosure9(private val controller: ObservationController
                                      , private val view: View) : Action1<Pair<Int, Int>> {
    override fun call(t: Pair<Int, Int>) {
        if (view.findViewById<ScrollOffsetRecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount == controller.viewModel.questions.size) {
            // For example, a first value of 4 scrolls to position 5.
            view.findViewById<ScrollOffsetRecyclerView>(R.id.recyclerView)!!.smoothScrollToPosition(t.first + 1)
        } else {
            var makeScroll = false

            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Handler() binds to the Looper of the thread running the layout callback.
                    val handler = Handler()
                    handler.postDelayed({
                        view.findViewById<ScrollOffsetRecyclerView>(R.id.recyclerView)!!.smoothScrollToPosition(t.first + 1)
                        makeScroll = true
                    }, 300)
                    // The listener removes itself on its first call, so later layouts schedule no
                    // more scrolls.
                    view.findViewById<ScrollOffsetRecyclerView>(R.id.recyclerView)!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }

            view.findViewById<ScrollOffsetRecyclerView>(R.id.recyclerView)!!.viewTreeObserver.addOnGlobalLayoutListener(listener)

            // fallback: scroll here if the layout listener has not scrolled yet
            val handler = Handler()
            handler.postDelayed({
                // If the layout came late, its delayed scroll may still run after this one.
                if (!makeScroll) {
                    view.findViewById<ScrollOffsetRecyclerView>(R.id.recyclerView)!!.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                    view.findViewById<ScrollOffsetRecyclerView>(R.id.recyclerView)!!.smoothScrollToPosition(t.first + 1)
                }
            }, 400)
        }
    }
}
