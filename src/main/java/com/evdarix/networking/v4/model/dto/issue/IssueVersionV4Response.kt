/*
 * Gson-mapped response for an issue version: its mid, name and nested title, each of which may be
 * absent.
 */
package com.evdarix.networking.v4.model.dto.issue

import com.google.gson.annotations.SerializedName
import com.evdarix.networking.v4.model.dto.title.TitleV4Response

data class IssueVersionV4Response (
  @SerializedName("mid") val mid: String?,
  @SerializedName("name") val name: String?,
  @SerializedName("title") val title: TitleV4Response?
)
