/*
 * Gson TypeToken for List<FormFieldOption>, passed to fromJson when copying multi-answers.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.FormFieldOption
import com.google.gson.reflect.TypeToken

class DbOpenHelperMigrateVersion32ReportField2MultiAnswerSelectedOptionsClosure internal constructor() : TypeToken<List<FormFieldOption>>()
