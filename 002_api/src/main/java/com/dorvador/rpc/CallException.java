package com.dorvador.rpc;

/**
 * 远程调用异常
 * The cause, when kept, is the failure of the call itself (an XmlRpcException for an engine fault).
 */
public class CallException extends Exception {

    public CallException(String message) {
        super(message);
    }

    public CallException(String message, Throwable cause) {
        super(message, cause);
    }
}
