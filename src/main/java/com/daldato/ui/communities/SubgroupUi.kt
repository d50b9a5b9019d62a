/*
 * Display-ready subgroup row holding its string id, name, public flag and joined flag.
 */
package com.daldato.ui.communities

data class SubgroupUi(val id: String, val name: String, val isPublic: Boolean, val joined: Boolean)
