/*
 * Declares an empty class with no fields, constructor parameters or members.
 */
package com.zenbelix.data.model.comments

class AddCommentModel
