/*
 * Generates the JavaScript source of one event-handler function from a HandlerElement and assigns
 * it to this.__<event>Handler__. toString emits the header, optional key and button guards, the
 * handler content, optional cancel and stop blocks, then the closing brace, and each generated
 * line ends in CRLF.
 */
package com.callavel.xbl.dom;

public class JavascriptHandler {

	private HandlerElement handler;

	public JavascriptHandler(HandlerElement handler) {
		this.handler = handler;
	}

    public String toString() {
	    StringBuffer buffer = new StringBuffer();
	    //先写函数头
	    buffer.append("this.__");
	    buffer.append(handler.getEvent());
	    buffer.append("Handler__ = function(e) {\r\n");
	    
	    // Key and button values are inserted unquoted and compared with !=, so key "13" produces
	    // "if (key!=13)". A mismatch returns true before the content runs, which also skips the
	    // cancel and stop blocks.
	    String key;
	    //先判断key属性
	    if ((key = handler.getKey()) != null) {
	    	//获取当前按键的key码
	    	buffer.append("\tvar key = e.keyCode || e.which;\r\n");
	    	buffer.append("\tif (key!=");
	    	buffer.append(key);
	    	buffer.append(") {\r\n");
	    	//如果按键值不匹配，则执行默认行为，不执行本函数
	    	buffer.append("\t\treturn true;\r\n");
	    	buffer.append("\t}\r\n");
	    }
	    
	    //判断Button属性
	    String button;
	    if ((button = handler.getButton()) != null) {
	    	buffer.append("\tif (e.button!=");
	    	buffer.append(button);
	    	buffer.append(") {\r\n");
	    	//如果按键值不匹配，则执行默认行为，不执行本函数
	    	buffer.append("\t\treturn true;\r\n");
	    	buffer.append("\t}\r\n");
	    }
	    
	    //写入Handler内容
	    buffer.append(handler.getContent());
	    
	    //判断PreventDefault属性
	    String defaultAction;
	    // Only the exact, case-sensitive value "cancel" adds this block; preventDefault is used
	    // where present, otherwise returnValue is set to false.
	    if (((defaultAction = handler.getDefaultAction()) != null) && defaultAction.equals("cancel")) {
	    	//如果是值为cancel,阻止默认行为
	    	buffer.append("\tif (e.preventDefault) {\r\n");
	    	buffer.append("\t\te.preventDefault();\r\n");
	    	buffer.append("\t}\r\n");
	    	buffer.append("\telse {\r\n");
	    	buffer.append("\t\te.returnValue = false;\r\n");
	    	buffer.append("\t}\r\n");
	    }
	    
	    //判断Propagate属性
	    String propagate;
	    if (((propagate = handler.getPropagate()) != null) && propagate.equals("stop")) {
	    	//如果值为stop，阻止事件的传播
	    	buffer.append("\tif (e.stopPropagation) {\r\n");
	    	buffer.append("\t\te.stopPropagation();\r\n");
	    	buffer.append("\t}\r\n");
	    	buffer.append("\telse {\r\n");
	    	buffer.append("\t\te.cancelBubble = true;\r\n");
	    	buffer.append("\t}\r\n");
	    }
	    
	    //写结尾
	    buffer.append("};\r\n");
	    return buffer.toString();
    }
}
