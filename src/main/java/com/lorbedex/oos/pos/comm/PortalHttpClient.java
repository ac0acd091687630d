/*
 * Sends HTTP GET and POST requests to the host described by the injected HostConfiguration and
 * returns the response body as a string or as a temporary file. Each public call resolves a
 * relative path through resolveUrl, builds a request, and hands it to execute, executeWithRetry or
 * executeToCache. Those methods add tenant and auth headers read from credentialsDao, build a
 * fresh client with createHttpClient, and map non-200 statuses to a CommunicationException with a
 * Reason. Nothing is cached between calls apart from the configuration and the DAO, so each
 * request opens and closes its own client.
 */
package com.lorbedex.oos.pos.comm;

import android.net.TrafficStats;

import com.lorbedex.oos.comm.common.CommunicationException;
import com.lorbedex.oos.common.util.ProgressListener;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;
import com.lorbedex.oos.pos.persist.common.CredentialsDao;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpMessage;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntityHC4;
import org.apache.http.entity.StringEntityHC4;
import org.apache.http.impl.client.BasicCredentialsProviderHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtilsHC4;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance per object graph, shared by all callers; it holds no per-request state in fields.
 */
@Singleton
public class PortalHttpClient {
    private static final Logger logger = LoggerFactory.getLogger(PortalHttpClient.class);

    /**
     * Retry pauses in seconds, read from the end of the array, so the waits are 2, then 5, then 10
     * seconds. With three entries a request is attempted at most four times.
     */
    private static final long retryDelays[] = new long[]{10, 5, 2};

    /**
     * Filled after construction, so it must not be used in the constructor; execute and
     * executeToCache read its username and password on every request.
     */
    @Inject
    CredentialsDao credentialsDao;

    private HostConfiguration hostConfiguration;

    public PortalHttpClient(HostConfiguration hostConfiguration) {
        this.hostConfiguration = hostConfiguration;
    }

    /**
     * Builds a new client for a single request; the caller owns it and must close it. Credentials
     * apply only to the configured host and port, and only when access protection is on. A timeout
     * of zero or less leaves the library defaults for connect, pool lease and socket timeouts.
     */
    private CloseableHttpClient createHttpClient() {
        final HttpClientBuilder builder = HttpClients.custom();
        if (hostConfiguration.isAccessProtected()) {
            final CredentialsProvider credsProvider = new BasicCredentialsProviderHC4();
            credsProvider.setCredentials(
                    new AuthScope(hostConfiguration.getHostname(), hostConfiguration.getPort()),
                    new UsernamePasswordCredentials(hostConfiguration.getUsername(), hostConfiguration.getPassword()));
            builder.setDefaultCredentialsProvider(credsProvider);
        }
        if (hostConfiguration.getMaxTimeoutInMillis() > 0) {
            builder.setDefaultRequestConfig(RequestConfig.custom()
                    .setConnectTimeout(hostConfiguration.getMaxTimeoutInMillis())
                    .setConnectionRequestTimeout(hostConfiguration.getMaxTimeoutInMillis())
                    .setSocketTimeout(hostConfiguration.getMaxTimeoutInMillis())
                    .build());
        }
        return builder.build();
    }

    /**
     * Performs one attempt and returns the body of a 200 response, or null when that response has
     * no entity. Failure to connect or send throws with HOST_NOT_AVAILABLE; any other status
     * throws with a reason derived from the status code.
     */
    private String execute(HttpUriRequest request) {
        // Checked before any header or client is prepared.
        NetworkUtils.ensureNetworkAvailable();
        // Tags this thread's socket traffic for Android TrafficStats accounting.
        TrafficStats.setThreadStatsTag(1934819329);
        // A null username or password leaves that header off instead of sending an empty value.
        setHeaderIfNotNull(request, "X-EH2POS-TenantId", credentialsDao.getUsername());
        setHeaderIfNotNull(request, "X-EH2POS-AuthKey", credentialsDao.getPassword());
        setHeaderIfNotNull(request, "X-EH2PORTAL-AppVersion", "com.lorbedex.oos.pos 2024-10-15-1359-PROD");
        CloseableHttpClient httpClient = createHttpClient();
        CloseableHttpResponse response;
        try {
            response = httpClient.execute(request);
        } catch (Exception e) {
            logger.error("Failed http request: " + request, e);
            try {
                httpClient.close();
            } catch (IOException closeEx) {
                logger.warn("could not release http connection!", closeEx);
            }
            throw new CommunicationException(e, CommunicationException.Reason.HOST_NOT_AVAILABLE);
        }
        try {
            int statusCode = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success; for example, 204 or 201 falls through to the
            // error branch with SERVICE_NOT_AVAILABLE.
            if (statusCode == HttpStatus.SC_OK) {
                if (response.getEntity() == null) {
                    return null;
                }
                try {
                    return EntityUtilsHC4.toString(response.getEntity());
                } catch (IOException e) {
                    logger.error("could not read http response", e);
                    throw new CommunicationException(e, CommunicationException.Reason.SERVICE_NOT_AVAILABLE);
                }
            } else {
                String errorDescription;
                try {
                    // The error body is read best-effort, so a failure while reading it changes
                    // only the message text and never the reason chosen from the status.
                    errorDescription = response.getEntity() != null ? EntityUtilsHC4.toString(response.getEntity()) : "none";
                } catch (Exception e) {
                    errorDescription = "could not read error message due to " + e.toString();
                }
                final CommunicationException.Reason reason;
                // Examples: 401 gives AUTH_REJECTED, 409 gives CONFLICTING_STATE, 471 gives
                // PRECONDITION_FAILED_471, and 404 or 500 give SERVICE_NOT_AVAILABLE.
                switch (statusCode) {
                    case HttpStatus.SC_UNAUTHORIZED:
                        reason = CommunicationException.Reason.AUTH_REJECTED;
                        break;
                    case HttpStatus.SC_FORBIDDEN:
                        reason = CommunicationException.Reason.FORBIDDEN;
                        break;
                    case HttpStatus.SC_CONFLICT:
                        reason = CommunicationException.Reason.CONFLICTING_STATE;
                        break;
                    case HttpStatus.SC_PRECONDITION_FAILED:
                        reason = CommunicationException.Reason.PRECONDITION_FAILED_412;
                        break;
                    case 471:
                        reason = CommunicationException.Reason.PRECONDITION_FAILED_471;
                        break;
                    case 472:
                        reason = CommunicationException.Reason.PRECONDITION_FAILED_472;
                        break;
                    default:
                        reason = CommunicationException.Reason.SERVICE_NOT_AVAILABLE;
                        break;
                }
                String msg = "http status code " + statusCode + "; error: " + errorDescription;
                logger.error(msg);
                throw new CommunicationException(msg, reason);
            }
        } finally {
            // Runs after the return of a body as well as after each throw in the try block, so the
            // response and client opened for this attempt are released.
            try {
                response.close();
                httpClient.close();
            } catch (IOException closeEx) {
                logger.warn("could not release http connection!", closeEx);
            }
        }
    }

    /**
     * Repeats execute on the same request object while the exception's reason reports itself
     * recoverable. Trace: the first failure has 3 retries left and waits retryDelays[2] = 2s, the
     * second waits 5s, and the third waits 10s. A fourth failure, with 0 left, is rethrown, as is
     * any non-recoverable reason on the first try.
     */
    private String executeWithRetry(HttpUriRequest request) {
        int remainingRetries = retryDelays.length;
        while (true) {
            try {
                return execute(request);
            } catch (CommunicationException e) {
                if (remainingRetries <= 0 || !e.getReason().isRecoverable()) {
                    throw e;
                }
                long retryDelay = retryDelays[--remainingRetries];
                logger.warn("{} - will retry in {}s", e.toString(), retryDelay);
                // The delay is logged in seconds and only then converted to milliseconds for
                // sleep.
                retryDelay = retryDelay * 1000;
                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException e2) {
                    // An interrupt cuts the wait short and the next attempt starts at once.
                    logger.warn("could not delay next retry, will retry now...", e2);
                }
            }
        }
    }

    /**
     * A null body is sent as an empty string, and a non-null body gets two spaces appended. Both
     * are UTF-8 with an application/json content type. Turning chunking off makes the request
     * carry a fixed length for the entity.
     */
    private void setJsonBody(String jsonString, HttpEntityEnclosingRequest request) {
        final StringEntityHC4 entity;
        if (jsonString != null) {
            entity = new StringEntityHC4(jsonString + "  ", "UTF-8");
        } else {
            entity = new StringEntityHC4("", "UTF-8");
        }
        ContentType jsonContentType = ContentType.APPLICATION_JSON;
        entity.setContentEncoding(jsonContentType.getCharset().name());
        entity.setContentType(jsonContentType.getMimeType());
        entity.setChunked(false);
        request.setEntity(entity);
    }

    private void setHeaderIfNotNull(HttpMessage request, String headerName, String headerValue) {
        if (headerValue != null) {
            request.setHeader(headerName, headerValue);
        }
    }

    /**
     * Single attempt with no retry; the result is null for a 200 response without a body.
     */
    public String get(final String url) {
        return execute(new HttpGetHC4(resolveUrl(url)));
    }

    public String getWithRetry(final String url) {
        return executeWithRetry(new HttpGetHC4(resolveUrl(url)));
    }

    /**
     * Streams a GET response to a temporary file under tempDir and reports progress while it
     * reads.
     */
    public File getToCache(final String url, final File tempDir, ProgressListener progressListener) {
        return executeToCache(new HttpGetHC4(resolveUrl(url)), tempDir, progressListener);
    }

    /**
     * Uses the same header, client and status handling as execute, but copies a 200 body to a new
     * temporary file named with a masterdata prefix and a .json suffix and returns that file. It
     * returns null when there is no entity. The caller owns the file and is responsible for
     * deleting it.
     */
    public File executeToCache(final HttpUriRequest request, File tempDir, ProgressListener progressListener) {
        NetworkUtils.ensureNetworkAvailable();
        TrafficStats.setThreadStatsTag(1934819329);
        setHeaderIfNotNull(request, "X-EH2POS-TenantId", credentialsDao.getUsername());
        setHeaderIfNotNull(request, "X-EH2POS-AuthKey", credentialsDao.getPassword());
        setHeaderIfNotNull(request, "X-EH2PORTAL-AppVersion", "com.lorbedex.oos.pos 2024-10-15-1359-PROD");
        CloseableHttpClient httpClient = createHttpClient();
        CloseableHttpResponse response;
        try {
            response = httpClient.execute(request);
        } catch (Exception e) {
            logger.error("Failed http request: " + request, e);
            try {
                httpClient.close();
            } catch (IOException closeEx) {
                logger.warn("could not release http connection!", closeEx);
            }
            throw new CommunicationException(e, CommunicationException.Reason.HOST_NOT_AVAILABLE);
        }
        try {
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity responseEntity = response.getEntity();
                File result = null;
                if (responseEntity != null) {
                    OutputStream output = null;
                    InputStream input = null;
                    try {
                        result = File.createTempFile("masterdata", ".json", tempDir);
                        output = new BufferedOutputStream(new FileOutputStream(result));
                        // Reads in 32 KiB chunks.
                        byte[] buffer = new byte[1024 * 32];
                        int readAll = 0;
                        int lastReportedStep = 0;
                        int readCount;
                        input = response.getEntity().getContent();
                        while ((readCount = input.read(buffer)) != -1) {
                            output.write(buffer, 0, readCount);
                            readAll += readCount;
                            if (progressListener != null) {
                                // report progress in 100k steps
                                if ((readAll / 1024) / 100 != lastReportedStep) {
                                    lastReportedStep = (readAll / 1024) / 100;
                                    progressListener.onProgress("loading from server " + readAll / 1024 + "K");
                                }
                            }
                        }
                        logger.debug("executeToCache(" + request.toString() + ") wrote " + readAll + "b into " + result.getAbsolutePath());
                    } catch (IOException e) {
                        logger.error("could not read http response", e);
                        // A partly written file is removed so a failed download leaves nothing
                        // behind in tempDir.
                        if (result != null) {
                            result.delete();
                        }
                        throw new CommunicationException(e, CommunicationException.Reason.SERVICE_NOT_AVAILABLE);
                    } finally {
                        try {
                            // Closing the buffered stream also flushes any remaining bytes to the
                            // file; errors from either close are ignored.
                            if (output != null) output.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            if (input != null) input.close();
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    result = null;
                }
                return result;
            } else {
                String errorDescription;
                try {
                    errorDescription = response.getEntity() != null ? EntityUtilsHC4.toString(response.getEntity()) : "none";
                } catch (Exception e) {
                    errorDescription = "could not read error message due to " + e.toString();
                }
                final CommunicationException.Reason reason;
                switch (statusCode) {
                    case HttpStatus.SC_UNAUTHORIZED:
                        reason = CommunicationException.Reason.AUTH_REJECTED;
                        break;
                    case HttpStatus.SC_FORBIDDEN:
                        reason = CommunicationException.Reason.FORBIDDEN;
                        break;
                    case HttpStatus.SC_CONFLICT:
                        reason = CommunicationException.Reason.CONFLICTING_STATE;
                        break;
                    case HttpStatus.SC_PRECONDITION_FAILED:
                        reason = CommunicationException.Reason.PRECONDITION_FAILED_412;
                        break;
                    case 471:
                        reason = CommunicationException.Reason.PRECONDITION_FAILED_471;
                        break;
                    case 472:
                        reason = CommunicationException.Reason.PRECONDITION_FAILED_472;
                        break;
                    default:
                        reason = CommunicationException.Reason.SERVICE_NOT_AVAILABLE;
                        break;
                }
                String msg = "http status code " + statusCode + "; error: " + errorDescription;
                logger.error(msg);
                throw new CommunicationException(msg, reason);
            }
        } finally {
            try {
                response.close();
                httpClient.close();
            } catch (IOException closeEx) {
                logger.warn("could not release http connection!", closeEx);
            }
        }
    }

    /**
     * Single attempt; see setJsonBody for how a null body is sent.
     */
    public String postJson(final String url, final String jsonString) {
        HttpPostHC4 request = new HttpPostHC4(resolveUrl(url));
        setJsonBody(jsonString, request);

        return execute(request);
    }

    /**
     * Sends the file's raw bytes as application/octet-stream through postEntity.
     */
    public String postFile(final String url, File f, String[][] headers) {
        return postEntity(url, new FileEntityHC4(f, ContentType.APPLICATION_OCTET_STREAM), headers);
    }

    /**
     * Each inner header array must hold a name at index 0 and a value at index 1. addHeader allows
     * repeated names, and execute then sets the tenant, auth and app-version headers on top.
     */
    public String postEntity(final String url, HttpEntity entity, String[][] headers) {
        logger.info("URL '" + url + "'");
        HttpPostHC4 request = new HttpPostHC4(resolveUrl(url));
        logger.info("URL '" + request.getURI() + "'");
        request.setEntity(entity);
        if (headers != null) {
            for (String[] header : headers) {
                request.addHeader(header[0], header[1]);
            }
        }

        return execute(request);
    }

    /**
     * The same entity is sent again on every retry; a string entity can be read repeatedly, so
     * each attempt carries the full body.
     */
    public String postJsonWithRetry(final String url, final String jsonString) {
        HttpPostHC4 request = new HttpPostHC4(resolveUrl(url));
        setJsonBody(jsonString, request);

        return executeWithRetry(request);
    }

    /**
     * All request URLs are built by the configuration's urlFor, so changing the host or base path
     * needs no change here.
     */
    public String resolveUrl(String relativePath) {
        return hostConfiguration.urlFor(relativePath);
    }
}
