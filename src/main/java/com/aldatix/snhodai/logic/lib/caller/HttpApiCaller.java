package com.aldatix.snhodai.logic.lib.caller;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base class to call http api.
 * 
 */
public class HttpApiCaller {
	private static final String TAG = HttpApiCaller.class.getName();

	/**
	 * DefaultHttpClient object of apache http library.
	 */
	protected DefaultHttpClient httpclient;

	/**
	 * Constructor.
	 * 
	 * @param connectionTimeout
	 *            Post request connection timeout in milliseconds
	 * @param soTimeout
	 *            Response read timeout in milliseconds
	 */
	public HttpApiCaller(int connectionTimeout, int soTimeout) {
		// Every caller instance owns its client. The request method shuts the client's connection
		// manager down, so one instance serves one request only.
		httpclient = new DefaultHttpClient();
		HttpParams httpParamsObj = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParamsObj, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParamsObj, soTimeout);
	}

	/**
	 * Post method of api.
	 * 
	 * @param request
	 *            Request data (httppost, httpget...)
	 * @param processor
	 *            response processor class (xml or json)
	 * @return casted response to type T, null if error occurred
	 */
	public <T> T request(HttpUriRequest request, ResponseProcessor<T> processor) {
		HttpContext context = new BasicHttpContext();
		HttpResponse response = null;
		try {

			response = httpclient.execute(request, context);
			// The processor must read the body here, because the finally block consumes the
			// remaining content. Anything processResponse throws is routed to processException.
			return processor.processResponse(response);

		} catch (Exception e) {
			Log.e(TAG, "execute Exception", e);
			// The error result is whatever processException returns. It is not always null.
			return processor.processException(e);
		} finally {
			if (response != null) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					try {
						// Drains any unread body so the connection is released before shutdown.
						entity.consumeContent();
					} catch (IOException e) {
						Log.e(TAG, "consumeContent IOException", e);
					}
				}
			}

			// Runs on success and on failure. Later requests on this instance cannot reuse the
			// client.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Abstract XML response processor class.
	 * 
	 * User should implement this class to process XML response of api.
	 * 
	 * @param <T>
	 *            response type after XML processing
	 */
	public static abstract class XmlResponseProcessor<T> implements ResponseProcessor<T> {
		/**
		 * Parse XML http response to Document object.
		 * 
		 * @param stream
		 *            content stream of response
		 * @return Parsed document object of xml
		 */
		protected static Document parseXml(InputStream stream) throws ParserConfigurationException, SAXException,
		IOException {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// Do not resolve external entities
			dBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = dBuilder.parse(stream);

			// optional, but recommended
			doc.getDocumentElement().normalize();
			return doc;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.aldatix.snhodai.logic.lib.caller.HttpApiCaller.ResponseProcessor
		 * #processResponse(org.apache.http.HttpResponse)
		 */
		@Override
		public T processResponse(HttpResponse response) {
			// Any status of 300 or above reaches the subclass with a null document, and the body
			// is never parsed. Implementations must handle a null doc.
			if (response.getStatusLine().getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES) {
				return processXmlResponse(response, null);
			} else {
				try {
					// Parse failures become processException results here instead of propagating.
					// Unchecked exceptions still reach the catch in request.
					Document doc = parseXml(response.getEntity().getContent());
					return processXmlResponse(response, doc);
				} catch (SAXException e) {
					return processException(e);
				} catch (IOException e) {
					return processException(e);
				} catch (ParserConfigurationException e) {
					return processException(e);
				}
			}
		}

		/**
		 * Process XML http response and return as object.
		 * 
		 * @param response
		 *            HttpResponse object
		 * @param doc
		 *            Document parsed from response
		 * @return Object type T (User defined type)
		 */
		protected abstract T processXmlResponse(HttpResponse response, Document doc);
	}

	/**
	 * Abstract JSON response processor class.
	 * 
	 * User should implement this class to process JSON response of api.
	 * 
	 * @param <T>
	 *            response type after JSON processing
	 */
	public static abstract class JsonResponseProcessor<T> implements ResponseProcessor<T> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.aldatix.snhodai.logic.lib.caller.HttpApiCaller.ResponseProcessor
		 * #processResponse(org.apache.http.HttpResponse)
		 */
		@Override
		public T processResponse(HttpResponse response) throws Exception {
			// Statuses of 300 or above pass a null node to processJsonResponse. Implementations
			// must handle a null json argument.
			if (response.getStatusLine().getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES) {
				return processJsonResponse(response, null);
			} else {
				// Jackson JSON library
				ObjectMapper mapper = new ObjectMapper(); // can reuse, share
				// globally
				InputStream stream = response.getEntity().getContent();
				// Read or parse exceptions from readTree propagate to request, which hands them to
				// processException.
				JsonNode node = mapper.readTree(stream);
				return processJsonResponse(response, node);
			}
		}

		/**
		 * Process JSON http response and return as object.
		 * 
		 * @param response
		 *            HttpResponse object
		 * @param json
		 *            root JsonNode of the response content
		 * @return Object type T (User defined type)
		 */
		protected abstract T processJsonResponse(HttpResponse response, JsonNode json);
	}

	/**
	 * Interface class defining method to process response.
	 * 
	 * @param <T>
	 *            Processing result object type
	 */
	public static interface ResponseProcessor<T> {
		/**
		 * Process method to be implemented.
		 * 
		 * @param response
		 *            response to be processed.
		 * @return Object of type T (user defined)
		 * @throws Exception
		 */
		T processResponse(HttpResponse response) throws Exception;

		/**
		 * The value returned here becomes the result of request after any failure during execution
		 * or processing.
		 */
		T processException(Exception e);
	}
}
