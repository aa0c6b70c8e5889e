package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.builder

import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Builds RestFS search queries. A query is a JSON object with one operator key: and, not, exact,
 * match (substring, case-insensitive), ancestor (resources below a folder) or range. Properties are
 * addressed by namespace and name, values are strings.
 */
object SearchQueryBuilder {

    private val factory = JsonNodeFactory.instance

    class Q(val node: ObjectNode)

    @JvmStatic
    fun and(vararg queries: Q): Q =
        Q(factory.objectNode().apply { putArray("and").apply { queries.forEach { add(it.node) } } })

    @JvmStatic
    fun not(query: Q): Q = Q(factory.objectNode().apply { set<ObjectNode>("not", query.node) })

    @JvmStatic
    fun exact(namespace: String, property: String, value: String): Q = property("exact", namespace, property, value)

    @JvmStatic
    fun match(namespace: String, property: String, value: String): Q = property("match", namespace, property, value)

    /**
     * path is a resource id or alias, or a reference to one relative to the request; with
     * includeSelf the folder itself matches too.
     */
    @JvmStatic
    fun ancestor(path: String, includeSelf: Boolean): Q =
        Q(factory.objectNode().apply {
            putObject("ancestor").put("path", path).put("includeSelf", includeSelf)
        })

    private fun property(operator: String, namespace: String, property: String, value: String) =
        Q(factory.objectNode().apply {
            putObject(operator).put("ns", namespace).put("prop", property).put("value", value)
        })

    /**
     * Bounds (inclusive) on one or more properties; several properties must all be in range.
     */
    class RangeBuilder {
        private val ranges = LinkedHashMap<Pair<String, String>, ObjectNode>()

        fun rangeTo(namespace: String, property: String, value: String): RangeBuilder = apply {
            range(namespace, property).put("to", value)
        }

        fun rangeFrom(namespace: String, property: String, value: String): RangeBuilder = apply {
            range(namespace, property).put("from", value)
        }

        private fun range(namespace: String, property: String): ObjectNode =
            ranges.getOrPut(namespace to property) {
                factory.objectNode().put("ns", namespace).put("prop", property)
            }

        fun build(): Q {
            val queries = ranges.values.map { Q(factory.objectNode().apply { set<ObjectNode>("range", it) }) }
            return if (queries.size == 1) queries[0] else and(*queries.toTypedArray())
        }
    }
}
