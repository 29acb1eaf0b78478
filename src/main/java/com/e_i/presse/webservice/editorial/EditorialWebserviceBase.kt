/*
 * Base of the editorial calls: each subclass names a path and turns the raw answer text into its
 * model. ResultWebService drives the request, and parseResponse reads the whole body, hands it to
 * parse, then stores what parse returns as the result. The companion's Gson is shared by every
 * subclass and reads the editorial models through the registered deserializers, so a subclass that
 * uses it gets them without registering anything.
 */
package com.e_i.presse.webservice.editorial

import com.e_i.presse.ApplicationData
import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent
import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.core.webservice.ResultWebService
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.ComponentDeserializer
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.ContentDeserializer
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.ImageDeserializer
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.KeywordDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.BlocAutoRedacContentDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.ContentLightDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.DfpTargetingDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.OptionalImagesDeserializer
import com.e_i.presse.webservice.portal.deserializer.LinkDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import org.xml.sax.InputSource

/**
 * A GET on the JSON API at [path] (relative to the JSON base URL), its answer read by [parse] into
 * the result handed to the repository.
 */
abstract class EditorialWebserviceBase<T>(private val path: String) : ResultWebService<T>(null, null, false) {

    /**
     * Plain concatenation with no separator inserted between the base URL and the subclass path.
     */
    override fun getBaseUrl(): String = ApplicationData.getJsonWebserviceBaseUrl() + path

    /**
     * Returns the model for the raw JSON text; a null return is stored as the result as is.
     */
    protected abstract fun parse(json: String): T?

    override fun parseResponse(inputSource: InputSource?): Boolean {
        // A missing input source or stream counts as a failed response before any parsing.
        val json = inputSource?.characterStream?.readText() ?: return false
        // setResult runs only when parse returns normally, because the catch returns from the
        // whole method first.
        setResult(
            try {
                parse(json)
            } catch (e: JsonParseException) {
                // JsonSyntaxException extends JsonParseException, so malformed JSON fails the call
                // here. Other exceptions from parse, such as IllegalStateException from
                // asJsonObject, are not caught.
                return false
            }
        )
        // True even when parse gave null, so an answer without a model is still a success with a
        // null result.
        return true
    }

    /**
     * A single instance serves all subclasses; Gson instances are thread-safe, so concurrent calls
     * may share it. Dates without their own deserializer use the ISO-8601 pattern with a zone
     * offset.
     */
    companion object {
        /** Reads the editorial models with the app's deserializers. */
        @JvmField
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(ContentBase::class.java, ContentDeserializer())
            .registerTypeAdapter(ContentLight::class.java, ContentLightDeserializer())
            .registerTypeAdapter(Image::class.java, ImageDeserializer())
            .registerTypeAdapter(Keyword::class.java, KeywordDeserializer())
            .registerTypeAdapter(DfpTargeting::class.java, DfpTargetingDeserializer())
            .registerTypeAdapter(ContentLight.OptionalImages::class.java, OptionalImagesDeserializer())
            .registerTypeAdapter(BaseComponent::class.java, ComponentDeserializer())
            .registerTypeAdapter(BlocAutoRedacContent::class.java, BlocAutoRedacContentDeserializer())
            .registerTypeAdapter(Link::class.java, LinkDeserializer())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
            .create()
    }
}
