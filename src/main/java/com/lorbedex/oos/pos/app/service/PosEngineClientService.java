package com.lorbedex.oos.pos.app.service;

import android.net.TrafficStats;

import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.entity.config.Pos;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.CRC32;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.entity.ByteArrayEntityHC4;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client side of the master connection: posts a request facade as JSON to the master POS
 * (PosEngineMasterServer, address from pos.posClientMasterPosUri) and reads the response facade.
 * The request is authenticated like the master expects it: header X-EH2-ClientNo carries this
 * POS's number, X-EH2-ClientAuth the CRC32 of the body bytes followed by this client's password
 * from pos.posMasterClientAuths.
 */
@Singleton
public class PosEngineClientService {

	private final static Logger logger = LoggerFactory.getLogger(PosEngineClientService.class);

	private static final int CONNECT_TIMEOUT_MILLIS = 10000;
	/** the master may wait for a TSE signature before it answers a payment */
	private static final int RESPONSE_TIMEOUT_MILLIS = 120000;

	private final ConfigManager configManager;
	private final Gson gson;

	@Inject
	public PosEngineClientService(ConfigManager configManager, Gson gson) {
		this.configManager = configManager;
		this.gson = gson;
	}

	/**
	 * Sends the request to the master under the given path ("/sync", "/pay", "/split", "/move",
	 * "/callcourse") and returns the parsed response.
	 */
	public <T> T exchange(String path, Object request, Class<T> responseClass) throws IOException {
		final Pos pos = configManager.getDeviceConfiguration().pos;
		final String masterUri = pos.posClientMasterPosUri;
		if (masterUri == null || masterUri.isEmpty()) {
			throw new IOException("no master POS configured for this client");
		}
		final String clientNo = String.valueOf(pos.posNumber);
		final String password = pos.posMasterClientAuths != null ? pos.posMasterClientAuths.get(clientNo) : null;
		if (password == null || password.isEmpty()) {
			throw new IOException("no master password configured for client " + clientNo);
		}

		final byte[] body = gson.toJson(request).getBytes("utf-8");
		final CRC32 checksum = new CRC32();
		checksum.update(body, 0, body.length);
		final byte[] passwordBytes = password.getBytes("utf-8");
		checksum.update(passwordBytes, 0, passwordBytes.length);

		final String url = (masterUri.endsWith("/") ? masterUri.substring(0, masterUri.length() - 1) : masterUri) + path;
		logger.info("sending " + request.getClass().getSimpleName() + " to " + url);

		TrafficStats.setThreadStatsTag(4713);
		final RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT_MILLIS)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT_MILLIS)
				.setSocketTimeout(RESPONSE_TIMEOUT_MILLIS)
				.build();
		final CloseableHttpClient httpClient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
		try {
			final HttpPostHC4 post = new HttpPostHC4(url);
			post.setHeader("X-EH2-ClientNo", clientNo);
			post.setHeader("X-EH2-ClientAuth", String.valueOf(checksum.getValue()));
			post.setEntity(new ByteArrayEntityHC4(body, ContentType.create("application/json", "utf-8")));

			final CloseableHttpResponse response = httpClient.execute(post);
			try {
				final int status = response.getStatusLine() != null ? response.getStatusLine().getStatusCode() : -1;
				if (status != 200 || response.getEntity() == null) {
					throw new IOException("master answered " + path + " with status " + status);
				}
				final Reader reader = new InputStreamReader(response.getEntity().getContent(), "utf-8");
				final T result = gson.fromJson(reader, responseClass);
				if (result == null) {
					throw new IOException("master sent an empty answer to " + path);
				}
				return result;
			} finally {
				response.close();
			}
		} finally {
			try {
				httpClient.close();
			} catch (IOException e) {
				logger.warn("could not release http connection to master", e);
			}
		}
	}
}
