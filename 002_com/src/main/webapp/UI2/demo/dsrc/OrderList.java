/*
 * Answers with a JSON array holding one object per comma-separated entry of ids; a missing or
 * empty ids gives [].
 */
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.callavel.ui.JProcessor;

/**
 * The processor of order.list.j: lists the orders named by the "ids" parameter as JSON.
 */
public class OrderList implements JProcessor {
	public void execute(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
		String ids = req.getParameter("ids");
		StringBuilder sb = new StringBuilder("[");
		if (ids != null && ids.length() > 0) {
			String[] parts = ids.split(",");
			for (int i = 0; i < parts.length; i++) {
				if (i > 0)
					sb.append(",");
				// Each entry is trimmed and loses any double quotes, so ids="7, 9" writes
				// [{"id":"7"},{"id":"9"}].
				sb.append("{\"id\":\"").append(parts[i].trim().replace("\"", "")).append("\"}");
			}
		}
		sb.append("]");
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(sb.toString());
	}
}
