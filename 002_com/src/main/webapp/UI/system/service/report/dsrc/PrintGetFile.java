import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.callavel.ui.JProcessor;
import com.callavel.ui.system.service.report.ReportHelper;

/**
 * The processor of printGetFile.j: sends the report file that ReportHelper wrote.
 */
public class PrintGetFile implements JProcessor {
	public void execute(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
		ReportHelper.getFile(req, response);
	}
}
