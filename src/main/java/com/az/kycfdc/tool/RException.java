/*
 * Defines a package-private unchecked exception that carries only a detail message.
 */
package com.az.kycfdc.tool;

final class RException extends RuntimeException {

    RException(String detailMessage) {
        super(detailMessage);
    }
    
}
