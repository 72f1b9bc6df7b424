package com.renritia.coderead;

import com.google.gson.reflect.TypeToken;
import com.renritia.coderead.model.Github;

import java.util.List;

/**
 * The type of the saved project list.
 */
public final class ResponseTypeToken extends TypeToken<List<Github>> {
}
