package com.daldato.ui.localization

import java.util.Properties

/**
 * Translated UI texts per language, read once from the classpath resource `i18n/<tag>.properties`
 * (UTF-8, key = the [Strings] property name). English is the base text and has no table; a
 * language without a resource has an empty table, so its texts show in English.
 */
object StringTables {
    private val tables = mutableMapOf<AppLanguage, Map<String, String>>()

    /** Number of English texts, one per text property of [Strings]. */
    internal val englishCount: Int by lazy {
        Strings::class.java.declaredMethods.count {
            it.name.startsWith("get") && it.parameterCount == 0 && it.returnType == String::class.java
        }
    }

    /** The translation of [key] in [language], or null to show the English text. */
    fun lookup(language: AppLanguage, key: String): String? {
        if (language == AppLanguage.ENGLISH) return null
        return table(language)[key]
    }

    /** Number of translated texts held for [language]. */
    internal fun count(language: AppLanguage): Int = table(language).size

    @Synchronized
    private fun table(language: AppLanguage): Map<String, String> = tables.getOrPut(language) {
        val stream = StringTables::class.java.classLoader.getResourceAsStream("i18n/${language.tag}.properties")
            ?: return@getOrPut emptyMap()
        val props = Properties()
        stream.reader(Charsets.UTF_8).use { props.load(it) }
        props.stringPropertyNames().associateWith { props.getProperty(it) }
    }
}
