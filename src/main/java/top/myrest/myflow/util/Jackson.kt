/*
 * Holds shared Jackson mappers and Kotlin extension helpers that turn objects into JSON or YAML
 * text and back. Both mappers register the same Kotlin module. The JSON mapper skips unknown
 * properties, while the YAML mapper maps kebab-case keys and keeps Jackson's default of failing on
 * unknown ones. The inline reified readers capture the target class at the call site and hand it
 * to the matching mapper.
 */
package top.myrest.myflow.util

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.PropertyNamingStrategies
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.dataformat.yaml.YAMLParser
import com.fasterxml.jackson.module.kotlin.kotlinModule

object Jackson {

    private val kotlinModule = kotlinModule()
    private val yamlFactory: YAMLFactory = YAMLFactory().apply {
        // With this feature off, an empty YAML scalar is not turned into null.
        disable(YAMLParser.Feature.EMPTY_STRING_AS_NULL)
    }


    val jsonMapper: ObjectMapper = ObjectMapper()
        .registerModule(kotlinModule)
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    val yamlMapper: ObjectMapper = ObjectMapper(yamlFactory)
        .registerModule(kotlinModule)
        .apply {
            propertyNamingStrategy = PropertyNamingStrategies.KEBAB_CASE
        }


    inline fun <reified T> String.readByYaml(): T = yamlMapper.readValue(this, T::class.java)

    fun Any.toYamlString(): String = yamlMapper.writeValueAsString(this)

    inline fun <reified T> String.readByJson(): T = jsonMapper.readValue(this, T::class.java)
    /**
     * The TypeReference keeps the List element type, so each element is read as T rather than as a
     * generic map.
     */
    inline fun <reified T> String.readByJsonArray(): List<T> = jsonMapper.readValue(this, object : TypeReference<List<T>>() {})

    /**
     * The extension below also compiles to a static method taking the object and the flag, so this
     * overload needs a different JVM name to avoid a signature clash.
     */
    @JvmName("toJsonStringOf")
    fun toJsonString(value: Any, pretty: Boolean = false): String = value.toJsonString(pretty)

    fun Any.toJsonString(pretty: Boolean = false): String {
        if (pretty)
            return jsonMapper.writerWithDefaultPrettyPrinter().writeValueAsString(this)
        return jsonMapper.writeValueAsString(this)
    }
}
