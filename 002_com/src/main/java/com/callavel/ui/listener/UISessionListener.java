/*
 * Forwards servlet session lifecycle events to WindowServer, logging each at debug level first;
 * creation hands over the whole session object.
 */
package com.callavel.ui.listener;

import com.callavel.ui.WindowServer;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

/**
 * 会话监听，处理session的创建和销毁
 * 
 */
public class UISessionListener implements HttpSessionListener {
	private Logger logger = Logger.getLogger(UISessionListener.class);

	public void sessionCreated(HttpSessionEvent event) {
		HttpSession session = event.getSession();
		if (this.logger.isDebugEnabled()) {
			this.logger.debug("create UI session :" + session.getId());
		}
		WindowServer.sessionCreated(session);
	}

	public void sessionDestroyed(HttpSessionEvent event) {
		// On destruction only the session id is read and passed on, not the session itself.
		String sessionId = event.getSession().getId();
		if (this.logger.isDebugEnabled()) {
			this.logger.debug("destory UI session :" + sessionId);
		}
		WindowServer.sessionDestroyed(sessionId);
	}
}
