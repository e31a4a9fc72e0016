package com.dravobex.api.core.rpc;

/**
 * 当方法的声明为void时， 呈现类型为VoidReturnType
 *
 */
public class VoidReturnType {

}
