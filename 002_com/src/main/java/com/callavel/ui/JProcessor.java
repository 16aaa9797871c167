/*
 * Contract for objects that handle a servlet request and write its response, possibly throwing
 * ServletException or IOException.
 */
package com.callavel.ui;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface JProcessor {

    public void execute(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException;
    
}
