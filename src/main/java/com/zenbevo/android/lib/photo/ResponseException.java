package com.zenbevo.android.lib.photo;

/**
 * 返信が正しくない場合の例外。
 */
public class ResponseException extends Exception {

}
