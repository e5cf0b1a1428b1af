// Small stand-in for the SDK's unserved HTTP client library (com.example.game.network): the type to parse data into.
package com.example.game.network.entiy

import com.google.gson.reflect.TypeToken

/** What a request's data is parsed into by Gson. */
class ModulesClazz<T>(val token: TypeToken<T>) {
    constructor(clazz: Class<T>) : this(TypeToken.get(clazz))
}

/** ModulesClazz<T>() keeps T (generic arguments included) through a captured TypeToken. */
inline fun <reified T> ModulesClazz(): ModulesClazz<T> = ModulesClazz(object : TypeToken<T>() {})
