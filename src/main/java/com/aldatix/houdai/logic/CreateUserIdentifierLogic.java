/*
 * Declares building a user ID string from a Context and a mail address.
 */
package com.aldatix.houdai.logic;

import android.content.Context;

/**
 * ユーザー識別情報生成を行う。
 * 
 */
public interface CreateUserIdentifierLogic {
	String CreateUserID(Context context, String mail);
}
