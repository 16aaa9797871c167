/*
 * Runtime exception for component processing whose message comes from a message id and parameters.
 * The create factories turn their varargs into a list and call the private constructors. Those
 * without a message class use UIMessages, and those given a Throwable keep it as the cause. The
 * two public constructors take only a message id and pass no message class.
 */
package com.callavel.ui.component;

import com.callavel.exception.BaseRuntimeException;
import com.callavel.message.UIMessages;

import java.util.List;

public class ComponentException extends BaseRuntimeException {

    private static final long serialVersionUID = -2764680232237943278L;

    /**
     * Default message source for each factory and private constructor that is not given one.
     */
    private static final Class<?> messageClass = UIMessages.class;

    public ComponentException(String messageId) {
        super(messageId);
    }

    public ComponentException(String messageId, Throwable e) {
        super(messageId, e);
    }

    private ComponentException(String messageId, List<Object> params) {
        super(messageClass, messageId, params);
    }

    private ComponentException(String messageId, List<Object> params, Throwable e) {
        super(messageClass, messageId, params, e);
    }

    private ComponentException(Class<?> messageClass, String messageId, List<Object> params) {
        super(messageClass, messageId, params);
    }

    private ComponentException(Class<?> messageClass, String messageId, List<Object> params, Throwable e) {
        super(messageClass, messageId, params, e);
    }

    public static ComponentException create(String messageId, Object... params) {
        return new ComponentException(messageId, toList(params));
    }

    public static ComponentException create(Throwable e, String messageId, Object... params) {
        return new ComponentException(messageId, toList(params), e);
    }

    public static ComponentException create(Class<?> messageClass, String messageId, Object... params) {
        return new ComponentException(messageClass, messageId, toList(params));
    }

    public static ComponentException create(Throwable e, Class<?> messageClass, String messageId, Object... params) {
        return new ComponentException(messageClass, messageId, toList(params), e);
    }
}
