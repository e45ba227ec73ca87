package com.obrenor.raapi.result;

/**
 * 证书吊销结果类
 */
public class RevokeResult extends OperationResult {
}
