/*
 * Gson target for a device registration reply. Every field starts as null, so any key missing from
 * the JSON stays null after parsing.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

@Suppress("unused", "MemberVisibilityCanBePrivate", "CanBeParameter")
class DeviceRegistrationResponse {
	@SerializedName("active")
	var active: Boolean? = null
	@SerializedName("app")
	var app: Int? = null
	@SerializedName("application_id")
	var applicationId: String? = null
	@SerializedName("cloud_message_type")
	var cloudMessageType: String? = null
	@SerializedName("date_created")
	var dateCreated: String? = null
	/**
	 * deviceId and name are typed Any, so Gson fills them with whatever JSON type arrives, such as
	 * a string, number or map.
	 */
	@SerializedName("device_id")
	var deviceId: Any? = null
	@SerializedName("id")
	var id: Int? = null
	@SerializedName("name")
	var name: Any? = null
	@SerializedName("registration_id")
	var registrationId: String? = null

	/**
	 * Prints every field, starting with id, name and registrationId rather than following
	 * declaration order.
	 */
	override fun toString(): String {
		return "DeviceRegistrationResponse(id=$id, name=$name, registrationId=$registrationId, deviceId=$deviceId, active=$active, dateCreated=$dateCreated, cloudMessageType=$cloudMessageType, applicationId=$applicationId, app=$app)"
	}
}
