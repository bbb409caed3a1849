package world.respect.datalayer.opds.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/** An OPDS 2.0 language map: a plain string, or strings by BCP 47 language tag. */
sealed interface LangMap

/** A LangMap given as a plain string. */
data class SingleItemLangMap(val value: String) : LangMap

/** A LangMap of strings by language tag. */
data class TranslatedLangMap(val values: Map<String, String>) : LangMap

/** Reads and writes a LangMap as a JSON string or a JSON object. */
object LangMapSerializer : KSerializer<LangMap> {

    /**
     * This is the descriptor of any JSON element, because the value may be either a string or an
     * object.
     */
    override val descriptor = JsonElement.serializer().descriptor

    override fun deserialize(decoder: Decoder): LangMap {
        // Because of the cast, this works only with a JSON format. Any other decoder throws
        // ClassCastException.
        val element = (decoder as JsonDecoder).decodeJsonElement()
        // Every value must be a primitive; a nested object or array makes jsonPrimitive throw. A
        // number or boolean is kept as its text and is written back as a string.
        return if(element is JsonObject) TranslatedLangMap(element.mapValues { it.value.jsonPrimitive.content })
        else SingleItemLangMap(element.jsonPrimitive.content)
    }

    override fun serialize(encoder: Encoder, value: LangMap) {
        (encoder as JsonEncoder).encodeJsonElement(
            when(value) {
                is SingleItemLangMap -> JsonPrimitive(value.value)
                is TranslatedLangMap -> JsonObject(value.values.mapValues { JsonPrimitive(it.value) })
            }
        )
    }
}
