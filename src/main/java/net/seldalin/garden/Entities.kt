package net.seldalin.garden

/** The JSON shapes of MainAPI and LogsAPI; Gson maps the field names as they stand. */
object Entities {
    data class Status(val source: String, val allowed: Boolean, val media_sources: List<SourceOfMedia>)

    data class SourceOfMedia(
        val media_source: String,
        val source: String,
        val key: Field,
        val sub1: Field,
        val sub2: Field,
        val sub3: Field
    )

    /** Where a link parameter sits in the attribution data: the whole value, or its part at position after a split by delimiter. */
    data class Field(val name: String, val split: Boolean, val delimiter: String, val position: Int)

    data class AppLog(val data: String, val referrer: String)
}

data class ParseResult(
    val key: String,
    val sub1: String,
    val sub2: String = "",
    val sub3: String = "",
    val source: String
)

data class StatusInfo(val source: String, val allowed: Boolean)
