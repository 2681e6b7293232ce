package org.sydaza.agencia.servlet.wrappers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;

/**
 * Envoltorio de una petición HTTP que lee su cuerpo una sola vez y lo
 * guarda, de forma que cada llamada a getInputStream() o getReader() lo
 * devuelve de nuevo entero (p.e. un filtro lo analiza y el servlet lo vuelve
 * a leer).
 */
public class BufferedRequestWrapper extends HttpServletRequestWrapper {

	/** Cuerpo de la petición */
	private final byte[] buffer;

	public BufferedRequestWrapper(HttpServletRequest request) throws IOException {
		super(request);
		// The body is read whole here, so the wrapper must be built before anything reads the
		// original stream. All of it is held in memory.
		buffer = IOUtils.toByteArray(request.getInputStream());
	}

	@Override
	public ServletInputStream getInputStream() {
		// A new stream is built per call, so each reader starts at byte 0.
		final ByteArrayInputStream oIs = new ByteArrayInputStream(buffer);
		return new ServletInputStream() {
			public int read() {
				return oIs.read();
			}

			public int read(byte[] b, int off, int len) {
				return oIs.read(b, off, len);
			}

			public boolean isFinished() {
				// available() on a ByteArrayInputStream is the count of unread bytes.
				return oIs.available() == 0;
			}

			public boolean isReady() {
				return true;
			}

			public void setReadListener(ReadListener readListener) {
				// Only blocking reads are offered.
				throw new IllegalStateException("Lectura no asíncrona");
			}
		};
	}

	@Override
	public BufferedReader getReader() throws IOException {
		// ISO-8859-1 is the servlet default when the request names no charset.
		String encoding = getCharacterEncoding() == null ? "ISO-8859-1" : getCharacterEncoding();
		return new BufferedReader(new InputStreamReader(getInputStream(), encoding));
	}

	@Override
	public int getContentLength() {
		// This is the buffered length, even when the request sent no Content-Length header.
		return buffer.length;
	}

	@Override
	public long getContentLengthLong() {
		return buffer.length;
	}
}
