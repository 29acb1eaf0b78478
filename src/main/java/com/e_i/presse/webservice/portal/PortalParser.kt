/*
 * Configures the Gson that turns a portal JSON reply into a PortalResponse, with a custom
 * deserializer for each of eleven model types. JsonParserBase obtains the Gson through createGson
 * and the root type through getWSResponseClass. Nested objects such as blocks, links, ads, images
 * and keywords are decoded by their own deserializers, and the parser keeps no state of its own.
 */
package com.e_i.presse.webservice.portal

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.businessmodel.navigation.Link
import com.e_i.presse.businessmodel.portal.Entity
import com.e_i.presse.businessmodel.portal.Portal
import com.e_i.presse.businessmodel.portal.ad.AdElement
import com.e_i.presse.businessmodel.portal.block.Block
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.ImageDeserializer
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.KeywordDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.BlocAutoRedacContentDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.ContentLightDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.DfpTargetingDeserializer
import com.e_i.presse.webservice.editorial.contentlist.deserializers.OptionalImagesDeserializer
import com.e_i.presse.webservice.portal.deserializer.AdElementDeserializer
import com.e_i.presse.webservice.portal.deserializer.BlockDeserializer
import com.e_i.presse.webservice.portal.deserializer.EntityDeserializer
import com.e_i.presse.webservice.portal.deserializer.LinkDeserializer
import com.e_i.presse.webservice.portal.deserializer.PortalDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class PortalParser : JsonParserBase<PortalResponse>() {

  /**
   * registerTypeAdapter binds one exact class and does not cover its subclasses. A deserializer
   * reaches the others only when it hands nested values to the context passed to it. A model type
   * missing from this list falls back to Gson's reflective field mapping. Each call on the builder
   * returns the same builder, so create() sees every registration.
   */
  override fun createGson(): Gson {
    return GsonBuilder()
        .registerTypeAdapter(Portal::class.java, PortalDeserializer())
        .registerTypeAdapter(Block::class.java, BlockDeserializer())
        .registerTypeAdapter(Link::class.java, LinkDeserializer())
        .registerTypeAdapter(Entity::class.java, EntityDeserializer())
        .registerTypeAdapter(AdElement::class.java, AdElementDeserializer())
        .registerTypeAdapter(DfpTargeting::class.java, DfpTargetingDeserializer())
        .registerTypeAdapter(ContentLight::class.java, ContentLightDeserializer())
        .registerTypeAdapter(Image::class.java, ImageDeserializer())
        .registerTypeAdapter(ContentLight.OptionalImages::class.java, OptionalImagesDeserializer())
        .registerTypeAdapter(Keyword::class.java, KeywordDeserializer())
        .registerTypeAdapter(BlocAutoRedacContent::class.java, BlocAutoRedacContentDeserializer())
        .create()
  }

  /**
   * This is the class Gson decodes the whole reply into. It must match the type argument given to
   * JsonParserBase.
   */
  override fun getWSResponseClass(): Class<PortalResponse> {
    return PortalResponse::class.java
  }
}
