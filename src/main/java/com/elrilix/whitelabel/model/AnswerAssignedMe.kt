/*
 * Defines an empty class built from a nullable Long parameter.
 */
package com.elrilix.whitelabel.model

class AnswerAssignedMe(sample: Long?) {

}
