package com.quanetia.util

import com.quanetia.ormlite.AbstractORM
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.inspector.TagInspector
import java.io.FileInputStream

/**
 * Loads objects from YAML files, e.g. the default rows of a table: a list of entities, each tagged
 * with its class (`- !!com.example.Row {name: a}`). Only entity classes (AbstractORM) may be named
 * by tags.
 */
object YAMLHelper {

    @JvmStatic
    fun getInstanceFromFile(path: String): Any? {
        val options = LoaderOptions()
        options.tagInspector = TagInspector { tag ->
            try {
                AbstractORM::class.java.isAssignableFrom(Class.forName(tag.className))
            } catch (e: Exception) {
                false
            }
        }
        return FileInputStream(path).use { Yaml(options).load<Any?>(it) }
    }
}
