/*
 * Keeps a process-wide registry of component instances keyed by name and builds them reflectively
 * from their generated builders. registerComponent creates a component and stores it under a name.
 * The typed getters read back the entries under the application and activity names.
 * destroyComponent drops an entry, so later lookups find nothing. A component must be registered
 * before its getter is used.
 */
package com.elrilix.whitelabel.dagger

import java.util.HashMap

object DaggerService {
    val DAGGER_APP_SERVICE = "DaggerService.Application"
    val DAGGER_ACTIVITY_SERVICE = "DaggerService.Activity"

    private val serviceMap = HashMap<String, Any?>()

    fun registerComponent(name: String, componentClass: Class<*>, vararg dependencies: Any) {
        serviceMap.put(name, createComponent(componentClass, *dependencies))
    }

    fun destroyComponent(name: String) {
        serviceMap.remove(name)
    }

    val appComponent: AppComponent
        get() = getComponent(DAGGER_APP_SERVICE)
    val appComponentInBackground: AppComponent
        get() = getComponent(DAGGER_APP_SERVICE)

    val activityComponent: ActivityComponent
        get() = getComponent(DAGGER_ACTIVITY_SERVICE)

    fun <T> getComponent(name: String): T {
        // The cast is unchecked, so a wrong type only surfaces where the result is used.
        return serviceMap[name] as T
    }

    fun <T> createComponent(componentClass: Class<T>, vararg dependencies: Any): T {
        val pkg = componentClass.`package`.name
        // For example, com.elrilix.whitelabel.dagger.AppComponent maps to DaggerAppComponent in
        // the same package, and a nested Outer$Inner becomes DaggerOuter_Inner, following Dagger's
        // naming of generated components.
        val className = componentClass.name.substring(pkg.length + 1)
        val implName = (pkg + ".Dagger" + className).replace('$', '_')
        try {
            var builderClass = Class.forName(implName)
            val builder = builderClass.getMethod("builder").invoke(null)
            val builderDeclaredMethods = builder.javaClass.declaredMethods
            for (builderDeclMethod in builderDeclaredMethods) {
                val builderParams = builderDeclMethod.parameterTypes
                if (builderParams.size == 1) {
                    val argClass = builderParams[0]
                    for (depObj in dependencies) {
                        // Each one-argument builder method receives the first dependency
                        // assignable to its parameter type. Methods with no matching dependency
                        // are never called.
                        if (argClass.isAssignableFrom(depObj.javaClass)) {
                            builderDeclMethod.invoke(builder, depObj)
                            break
                        }
                    }
                }
            }
            return builder!!.javaClass.getMethod("build").invoke(builder) as T
        } catch (e: Exception) {
            // A missing generated class, a missing builder or build method, and failures inside
            // build are all wrapped in RuntimeException.
            throw RuntimeException(e)
        }

    }
}
