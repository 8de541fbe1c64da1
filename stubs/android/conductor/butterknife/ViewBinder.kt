// Stand-in for the unserved Conductor view binding (conductor.butterknife.bindView / ViewBinder): only the members the app calls.
package conductor.butterknife

import android.view.View
import com.bluelinelabs.conductor.Controller
import java.util.WeakHashMap
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** Holds the view each controller was bound to; unbinding clears the views its properties cached. */
object ViewBinder {
    private val views = WeakHashMap<Controller, View>()
    private val bindings = WeakHashMap<Controller, MutableList<ControllerViewLazy<*>>>()

    fun bind(controller: Controller, view: View) {
        views[controller] = view
    }

    fun unbind(controller: Controller) {
        views.remove(controller)
        bindings.remove(controller)?.forEach { it.reset() }
    }

    internal fun findView(controller: Controller, id: Int): View? =
        (views[controller] ?: controller.view)?.findViewById(id)

    internal fun register(controller: Controller, lazy: ControllerViewLazy<*>) {
        bindings.getOrPut(controller) { mutableListOf() }.add(lazy)
    }
}

fun <V : View> Controller.bindView(id: Int): ReadOnlyProperty<Controller, V> = ControllerViewLazy(id)

internal class ControllerViewLazy<V : View>(private val id: Int) : ReadOnlyProperty<Controller, V> {
    private var value: V? = null

    override fun getValue(thisRef: Controller, property: KProperty<*>): V {
        value?.let { return it }
        @Suppress("UNCHECKED_CAST")
        val view = ViewBinder.findView(thisRef, id) as V?
            ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
        value = view
        ViewBinder.register(thisRef, this)
        return view
    }

    fun reset() {
        value = null
    }
}
