/*
 * Records files to be indexed through a DAO, optionally tagging each with a cloud name first, and
 * forwards search and index-update requests to a search server whose base URL comes from
 * PCHelperConstant. A search request marshals a MiniCloudElementList to XML, POSTs it with the
 * caller's headers to base + "cloudId/" + id + a search path, and returns the response body stream
 * on status 200. A base URL containing "https:" routes through httpsOutput, which first installs
 * process-wide SSL defaults via createSSLFactory. Index updates POST form parameters with
 * commons-httpclient and log failures instead of throwing. Each forwarding method first tests a
 * local flag set to false, so it returns null or nothing without contacting the server.
 */
package com.zallavia.rf.service.impl;

import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.MiniCloudElementList;
import com.zallavia.paracloud.util.JaxBSerializerHelper;
import com.zallavia.pcbd.dao.SearchIndexDao;
import com.zallavia.pcbd.domain.SearchIndex;
import com.zallavia.rf.exception.ResourceFunnelException;
import com.zallavia.rf.service.SearchService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.net.www.protocol.http.HttpURLConnection;

public class SearchServiceImpl implements SearchService {

	private Logger logger = LogManager.getLogger(SearchServiceImpl.class);

	/**
	 * Set only through setSearchIndexDao; the table methods call it directly, so it must be
	 * injected before any of them runs.
	 */
	private SearchIndexDao searchIndexDao;

	/**
	 * Appended after "cloudId/" and the id with no separator added before "cloudId/", so the
	 * configured base must end with a slash; with id 7 the path tail is
	 * "cloudId/7/search/content".
	 */
	private static final String CONTENT_SEARCH_URL_PARAMETERS = "/search/content";
	private static final String FILE_SEARCH_URL_PARAMETERS = "/search/file";

	/**
	 * Update paths go straight after the base URL and carry no cloud id, unlike the search paths.
	 */
	private static final String UPDATE_INDEX_URL_PARAMETERS = "/update/index/";
	private static final String UPDATE_DELETE_INDEX_URL_PARAMETERS = "/update/delete/index/";
	/**
	 * These texts serve both as log messages and as ResourceFunnelException messages, which are
	 * always thrown with status 500.
	 */
	private static final String MARSHALLING_FAILED = "Marshalling Failed ";
	private static final String MALFORMED_URL_EXCEPTION = "MalformedURLException ";
	private static final String IO_EXCEPTION = "IOException ";
	private static final String APPLICATION_XML = "application/xml";
	private static final String CONTENT_TYPE = "Content-type";
	private static final String RESPONSE_CODE_NOT_200 = "Response Code not 200 ";
	private static final String PROTOCOL_EXCEPTION = "ProtocolException ";

	public void setSearchIndexDao(SearchIndexDao searchIndexDao) {
		this.searchIndexDao = searchIndexDao;
	}

	@Override
	public void addFileToTable(SearchIndex searchIndex) {
		searchIndexDao.addFileToBeIndexed(searchIndex);

	}

	@Override
	public void addFilesToTable(List<SearchIndex> searchIndexs) {
		// One DAO call per element in list order; an empty list makes no calls.
		for (SearchIndex searchIndex : searchIndexs) {
			searchIndexDao.addFileToBeIndexed(searchIndex);
		}

	}

	@Override
	public void addFileToTable(SearchIndex searchIndex, String cloudName) {
		// Mutates the caller's object, so the cloud name stays set on it after the call.
		searchIndex.setCloudName(cloudName);
		searchIndexDao.addFileToBeIndexed(searchIndex);
	}

	@Override
	public void addFilesToTable(List<SearchIndex> searchIndexs,
			String cloudName) {
		for (SearchIndex searchIndex : searchIndexs) {
			searchIndex.setCloudName(cloudName);
			searchIndexDao.addFileToBeIndexed(searchIndex);
		}

	}

	@Override
	public InputStream forwardContentSearchRequestToSearchServer(int cloudId,
			String cloudName, Map<String, String> headerMap,
			MiniCloudElementList cloudElementList, String userName)
			throws ResourceFunnelException, IOException {
		// The flag is a local constant false, so the method returns null here and nothing below
		// runs until this check changes.
		boolean solrSEarchEnabled = false;
		if(!solrSEarchEnabled)
			return null;
		logger.debug(" Inside forwardContentSearchRequestToSearchServer content ...............");

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder
				.append(PCHelperConstant.getPropertyFileValueSolrBaseUrl()
						+ "cloudId/")
				.append(cloudId)
				.append(CONTENT_SEARCH_URL_PARAMETERS);
		// Scheme is picked by a substring test on the base URL: any base containing "https:" takes
		// the HTTPS path, everything else plain HTTP.
		if (PCHelperConstant.getPropertyFileValueSolrBaseUrl().contains(
				"https:")) {
			return httpsOutput(headerMap, cloudElementList, userName,
					stringBuilder);
		} else {
			return httpOutput(headerMap, cloudElementList, userName,
					stringBuilder);
		}
	}

	private InputStream httpOutput(Map<String, String> headerMap,
			MiniCloudElementList cloudElementList, String userName,
			StringBuilder stringBuilder) throws ResourceFunnelException,
			IOException {
		// Marshalling happens before any connection is opened, so a null result fails with 500
		// without network traffic.
		String xml = JaxBSerializerHelper
				.marshallMiniCloudElementList(cloudElementList);
		if (xml == null) {
			throw new ResourceFunnelException(MARSHALLING_FAILED,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}
		HttpURLConnection urlConnection;
		try {
			URL url = new URL(stringBuilder.toString());
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (MalformedURLException e) {
			logger.debug(MALFORMED_URL_EXCEPTION, e);
			throw new ResourceFunnelException(MALFORMED_URL_EXCEPTION,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException e) {
			logger.debug(IO_EXCEPTION, e);
			throw new ResourceFunnelException(IO_EXCEPTION,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}

		// Both flags must be set before getOutputStream or getResponseCode, since the connection
		// is fixed once it connects.
		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
		try {
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty(CONTENT_TYPE, APPLICATION_XML);
			// Writes into the caller's map, overwriting any existing "userName" entry; map entries
			// are applied after Content-type, so a "Content-type" key in the map replaces the XML
			// type.
			headerMap.put("userName", userName);
			Set<Entry<String, String>> entries = headerMap.entrySet();
			for (Entry<String, String> entry : entries) {
				urlConnection.setRequestProperty(entry.getKey(),
						entry.getValue());
			}

			OutputStream outputStream = urlConnection.getOutputStream();
			// getBytes uses the platform default charset, so non-ASCII XML is encoded according to
			// the JVM setting.
			outputStream.write(xml.getBytes());
			outputStream.flush();
			outputStream.close();

		} catch (ProtocolException e) {
			logger.debug(PROTOCOL_EXCEPTION, e);
			throw new ResourceFunnelException(PROTOCOL_EXCEPTION,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException e) {
			logger.trace(IO_EXCEPTION + e);
			logger.error(IO_EXCEPTION + e.getMessage());
		}
		try {
			// getResponseCode completes the request if it has not been sent and reads the status
			// line.
			int status = urlConnection.getResponseCode();
			// Any status but exactly 200, including 201 or 204, is reported as 500.
			if (status != HttpStatus.SC_OK) {
				// For statuses of 400 and above HttpURLConnection.getInputStream throws
				// IOException itself, so that path ends in the catch below with the same message.
				IOUtils.closeQuietly(urlConnection.getInputStream());
				throw new ResourceFunnelException(RESPONSE_CODE_NOT_200,
						HttpStatus.SC_INTERNAL_SERVER_ERROR);
			}

			return urlConnection.getInputStream();
		} catch (IOException e) {
			logger.trace("" + e);
			logger.error("IOException while http output " + e.getMessage());
			throw new ResourceFunnelException(RESPONSE_CODE_NOT_200,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	private InputStream httpsOutput(Map<String, String> headerMap,
			MiniCloudElementList cloudElementList, String userName,
			StringBuilder stringBuilder) throws ResourceFunnelException,
			IOException {
		// Runs before the connection is created because HttpsURLConnection reads the default
		// socket factory and hostname verifier when it is constructed.
		createSSLFactory();
		String xml = JaxBSerializerHelper
				.marshallMiniCloudElementList(cloudElementList);
		if (xml == null) {
			throw new ResourceFunnelException(MARSHALLING_FAILED,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}
		HttpsURLConnection urlConnection;
		try {
			URL url = new URL(stringBuilder.toString());
			// The cast holds because the caller sends only bases containing "https:" here.
			urlConnection = (HttpsURLConnection) url.openConnection();
		} catch (MalformedURLException e) {
			logger.debug(MALFORMED_URL_EXCEPTION, e);
			throw new ResourceFunnelException(MALFORMED_URL_EXCEPTION,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException e) {
			logger.debug(IO_EXCEPTION, e);
			throw new ResourceFunnelException(IO_EXCEPTION,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}

		// From here the request sequence matches httpOutput step for step, including the userName
		// header and the 200 check.
		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
		try {
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty(CONTENT_TYPE, APPLICATION_XML);
			headerMap.put("userName", userName);
			Set<Entry<String, String>> entries = headerMap.entrySet();
			for (Entry<String, String> entry : entries) {
				urlConnection.setRequestProperty(entry.getKey(),
						entry.getValue());
			}

			OutputStream outputStream = urlConnection.getOutputStream();
			outputStream.write(xml.getBytes());
			outputStream.flush();
			outputStream.close();

		} catch (ProtocolException e) {
			logger.debug(PROTOCOL_EXCEPTION, e);
			throw new ResourceFunnelException(PROTOCOL_EXCEPTION,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException e) {
			logger.trace(IO_EXCEPTION + e);
			logger.error(IO_EXCEPTION + e.getMessage());
		}
		try {
			int status = urlConnection.getResponseCode();
			if (status != HttpStatus.SC_OK) {
				IOUtils.closeQuietly(urlConnection.getInputStream());
				throw new ResourceFunnelException(RESPONSE_CODE_NOT_200,
						HttpStatus.SC_INTERNAL_SERVER_ERROR);
			}

			return urlConnection.getInputStream();
		} catch (IOException e) {
			logger.trace("" + e);
			logger.error("IOException while http output " + e.getMessage());
			throw new ResourceFunnelException(RESPONSE_CODE_NOT_200,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * This method is used to create SSL context in order to make https request
	 */
	private void createSSLFactory() {
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {

			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				// Returning null rather than an empty array is what the accepted-issuers query
				// receives from this manager.
				return null;
			}

			// These two overloads take javax.security.cert types, which X509TrustManager does not
			// declare, so TLS code never calls them through the interface.
			public void checkClientTrusted(
					javax.security.cert.X509Certificate[] certs, String authType) {
			}

			public void checkServerTrusted(
					javax.security.cert.X509Certificate[] certs, String authType) {
			}
		} };

		// Install the all-trusting trust manager
		SSLContext sc = null;
		try {
			// init gets no key managers, so no client certificate is offered; the trust array
			// holds the single manager above.
			sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new java.security.SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			logger.trace("NoSuchAlgorithmException" + e);
			logger.error("NoSuchAlgorithmException" + e.getMessage());
		} catch (KeyManagementException e) {
			logger.trace("KeyManagementException" + e);
			logger.error("KeyManagementException" + e.getMessage());
		}
		// If getInstance threw, sc stays null and the existing default factory is kept.
		if (sc != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}

		// Create all-trusting host name verifier
		HostnameVerifier allHostsValid = new HostnameVerifier() {
			// Returns true for every host name, and setDefaultHostnameVerifier below applies to
			// every later HttpsURLConnection in the JVM, not only this class's.
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		};

		// Install the all-trusting host verifier
		HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
	}

	@Override
	public InputStream forwardFileSearchRequestToSearchServer(int cloudId,
			String cloudName, Map<String, String> headerMap,
			MiniCloudElementList cloudElementList) throws IOException {
		logger.debug(" Inside forwardFileSearchRequestToSearchServer ...............");
		// Same constant-false flag as the content search, so this returns null after logging.
		boolean solrSEarchEnabled = false;
		if(!solrSEarchEnabled)
			return null;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder
				.append(PCHelperConstant.getPropertyFileValueSolrBaseUrl()
						+ "cloudId/")
				.append(cloudId)
				.append(FILE_SEARCH_URL_PARAMETERS);
		// If marshalling throws, the exception is only logged and xml keeps its empty initial
		// value, so the null check passes and an empty body is posted; only a null return leads to
		// the 500.
		String xml = "";
		try {
			xml = JaxBSerializerHelper
					.marshallMiniCloudElementList(cloudElementList);
		} catch (Exception e) {
			logger.debug("Exception  " + e);
			logger.error("Exception  " + e.getMessage());
		}

		if (xml == null) {
			throw new ResourceFunnelException(MARSHALLING_FAILED,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}
		// Unlike the content search there is no scheme test here and no userName header is added.
		HttpURLConnection urlConnection;
		try {
			URL url = new URL(stringBuilder.toString());
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (MalformedURLException e) {
			logger.debug(MALFORMED_URL_EXCEPTION, e);
			throw new ResourceFunnelException(MALFORMED_URL_EXCEPTION,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException e) {
			logger.debug(IO_EXCEPTION, e);
			throw new ResourceFunnelException(IO_EXCEPTION,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}

		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
		try {
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty(CONTENT_TYPE, APPLICATION_XML);

			Set<Entry<String, String>> entries = headerMap.entrySet();
			for (Entry<String, String> entry : entries) {
				urlConnection.setRequestProperty(entry.getKey(),
						entry.getValue());
			}

			OutputStream outputStream = urlConnection.getOutputStream();
			outputStream.write(xml.getBytes());
			outputStream.flush();
			outputStream.close();

		} catch (ProtocolException e) {
			logger.debug(PROTOCOL_EXCEPTION, e);
			throw new ResourceFunnelException(PROTOCOL_EXCEPTION,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException e) {
			logger.trace(IO_EXCEPTION + e);
			logger.error(IO_EXCEPTION + e.getMessage());
		}
		try {
			int status = urlConnection.getResponseCode();
			if (status != HttpStatus.SC_OK) {
				IOUtils.closeQuietly(urlConnection.getInputStream());
				throw new ResourceFunnelException(RESPONSE_CODE_NOT_200,
						HttpStatus.SC_INTERNAL_SERVER_ERROR);
			}

			// On success the caller receives the raw response stream and must read it.
			return urlConnection.getInputStream();
		} catch (IOException e) {
			logger.trace("" + e);
			logger.error("IOException while forwarding file to search server "
					+ e.getMessage());
			throw new ResourceFunnelException(RESPONSE_CODE_NOT_200,
					HttpStatus.SC_INTERNAL_SERVER_ERROR);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	@Override
	public void updateIndexForRenamedFile(int cloudId, String cloudName,
			String newConsId, String newFileName, String oldConsId,
			boolean isFile, boolean isCopyPaste) {

		logger.debug(" Inside reIndex  ...............");
		// Constant-false flag again, so the method returns right after the first debug log.
		boolean solrSEarchEnabled = false;
		if(!solrSEarchEnabled)
			return;
		StringBuilder stringBuilder = new StringBuilder();

		// Final URL is the base followed directly by "/update/index/".
		stringBuilder
				.append(PCHelperConstant.getPropertyFileValueSolrBaseUrl())
				.append(UPDATE_INDEX_URL_PARAMETERS);

		// A new HttpClient per call; nothing is pooled or reused between updates.
		HttpClient httpclient = new HttpClient();
		PostMethod method = new PostMethod(stringBuilder.toString());
		method.addParameter("newConsId", newConsId);
		method.addParameter("newFileName", newFileName);
		method.addParameter("oldConsId", oldConsId);
		// Booleans are sent as the strings "true" or "false".
		method.addParameter("isFile", Boolean.toString(isFile));
		method.addParameter("isCopyPaste", Boolean.toString(isCopyPaste));

		try {
			// The response status is never checked, and any exception is only logged, so the
			// caller cannot tell whether the server applied the update.
			httpclient.executeMethod(method);
		} catch (Exception e) {
			logger.error(" Exception trying to send reindex details......... "
					+ e);
		}

		logger.debug(" end of  reIndex  ...............");
	}

	@Override
	public void updateDeleteFileIndex(int cloudId, String cloudName,
			String oldConsId, String status) {

		logger.debug(" update deletedfile index  ...............");
		// Same disabling flag as the other forwarding methods.
		boolean solrSEarchEnabled = false;
		if(!solrSEarchEnabled)
			return;
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder
				.append(PCHelperConstant.getPropertyFileValueSolrBaseUrl())
				.append(UPDATE_DELETE_INDEX_URL_PARAMETERS);

		HttpClient httpclient = new HttpClient();
		PostMethod method = new PostMethod(stringBuilder.toString());
		// Sends only the old id and the status string as form parameters; cloudId and cloudName
		// are not sent.
		method.addParameter("oldConsId", oldConsId);
		method.addParameter("status", status);

		try {
			httpclient.executeMethod(method);
		} catch (Exception e) {
			logger.error(" Exception trying to send reindex details......... "
					+ e);
		}

		logger.debug(" end of  updated deleted file  ...............");
	}

}
