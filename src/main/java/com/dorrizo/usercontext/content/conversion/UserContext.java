package com.dorrizo.usercontext.content.conversion;

/**
 * The user's context handed to the content service along with the converted content.
 */
public class UserContext {
}
