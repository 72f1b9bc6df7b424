package com.renritia.coderead;

import com.google.gson.reflect.TypeToken;

/**
 * A raw TypeToken subclass with no type argument.
 */
public final class ResponseTypeToken extends TypeToken {
}
