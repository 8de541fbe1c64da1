/*
 * Injects a target object by reflectively calling a matching one-argument method on a component.
 * Each component class is scanned once. Its public one-parameter methods are indexed by parameter
 * type and kept in a static cache, so every injector for the same component class reuses that map.
 * inject walks from the target's runtime class up through its superclasses until it finds a
 * method, then invokes it on the component. If no class in that chain has a method, it fails with
 * a RuntimeException.
 */
package com.elrilix.whitelabel.dagger

import android.util.Log
import java.lang.reflect.Method
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

class ComponentReflectionInjector<T>(private val componentClass: Class<T>, val component: T) {
    private val methods: HashMap<Class<*>, Method> = ComponentReflectionInjector.Companion.getMethods(componentClass)

    fun inject(target: Any) {
        // The exact class is tried first, then each superclass in turn. A subclass with no method
        // of its own is therefore injected through its nearest ancestor's method.
        var targetClass: Class<*>? = target.javaClass
        var method = methods[targetClass]
        while (method == null && targetClass != null) {
            targetClass = targetClass.superclass
            method = if (targetClass != null) methods[targetClass] else null
        }
        if (method != null) {
            try {
                method.invoke(component, target)
                return
            } catch (e: Exception) {
                Log.e(ComponentReflectionInjector.Companion.TAG, "exception " + e.message)
                throw RuntimeException(e)
            }

        } else {
            var err = String.format("No %s injecting method exists in %s component", target.javaClass, componentClass)
            Log.e(ComponentReflectionInjector.Companion.TAG, err)
            throw RuntimeException(err)
        }
    }

    companion object {

        private val TAG = "ComponentReflectInject"

        private val cache: ConcurrentHashMap<Class<*>, HashMap<Class<*>, Method>>

        private fun getMethods(componentClass: Class<*>): HashMap<Class<*>, Method> {
            var methods: HashMap<Class<*>, Method>? = cache.get(componentClass)
            if (methods == null) {
                // The map is checked again under the lock, so two threads that miss the cache
                // together build and store it only once.
                synchronized (cache) {
                    methods = cache.get(componentClass)
                    if (methods == null) {
                        methods = HashMap()
                        for (method in componentClass.methods) {
                            var params = method.parameterTypes
                            if (params.size == 1) {
                                var target = params[0]
                                // Any one-parameter method qualifies. If two methods share a
                                // parameter type, the one later in reflection order replaces the
                                // earlier.
                                methods!!.put(target, method)
                            }
                        }
                        cache.put(componentClass, methods!!)
                    }
                }
            }

            return methods!!
        }

        init {
            cache = ConcurrentHashMap()
        }
    }
}
