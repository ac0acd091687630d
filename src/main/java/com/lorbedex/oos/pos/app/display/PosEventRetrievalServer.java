/*
 * Runs an HTTP server on its own thread that takes serialized POS events from clients and passes
 * them to the injected engine listener. The constructor routes every request path to one shared
 * PosEventHandler, and startListening launches run(), which binds port 36524 and serves one
 * request per accepted connection in a loop. The handler reads a PosEvent through a
 * class-filtering ObjectInputStream and skips resent events by sequence number. It also schedules
 * a simulated void 30 s after a settlement and answers sumup requests with the status held in
 * lastSumupStatus.
 */
package com.lorbedex.oos.pos.app.display;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lorbedex.oos.common.TechnicalException;
import com.lorbedex.oos.common.util.IOUtils;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.business.engine.PosEngineListener;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.BillSettledEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.BillVoidedEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.EBillCreatedEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.PaymentSumupRequestedEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * server side of event retrieval for customer display.
 * this component listenes on a particular port and receives requests from client, which contain
 * a serialized PosEvent.
 * 
 */
public class PosEventRetrievalServer extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(PosEventRetrievalServer.class);

    /**
     * Written elsewhere and read by the handler, hence volatile; while it is null, sumup requests
     * get the default response status.
     */
    public static volatile PaymentSumupRequestedEvent.SumupPaymentStatus lastSumupStatus = null;
	private boolean running = false;
	@Inject
	PosEngineListener engineListener;
	private BasicHttpProcessor httpProcessor = null;
	private HttpService httpService = null;
	private HttpRequestHandlerRegistry handlerRegistry = null;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String clientId;

	public PosEventRetrievalServer(String clientId) {
		super();
		// Fills engineListener from the application's object graph; the field must be set before
		// any event is handled or a timer fires.
		PosApplication.getInstance().getObjectGraph().inject(this);
		this.httpProcessor = new BasicHttpProcessor();
		this.httpService = new HttpService(this.httpProcessor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
		this.handlerRegistry = new HttpRequestHandlerRegistry();
		// A single handler instance serves every path, so its timer and its last sequence number
		// carry over across all requests.
		this.handlerRegistry.register("*", new PosEventHandler());
		this.httpService.setHandlerResolver(this.handlerRegistry);
		this.clientId = clientId;
	}

	/**
	 * Sets running before start so that run enters its loop; Thread.start throws
	 * IllegalThreadStateException if this is called a second time.
	 */
	public synchronized void startListening() {
		this.running = true;
		super.start();
	}

	@Override
	public void run() {
		ServerSocket serverSocket = null;

		// Prepare the socket and start the server.
		try {
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			// Reuse address lets the port be bound again right after an earlier socket closed. The
			// 60 s accept timeout makes accept throw a SocketTimeoutException, an
			// InterruptedIOException, so the loop regularly rechecks running.
			serverSocket.bind(new InetSocketAddress(36524));
			// it's time to wake up and check whether the server should stop
			serverSocket.setSoTimeout(60000);
		} catch (final IOException ex) {
			logger.error("failed to startup event retrieval server", ex);
			IOUtils.closeQuietly(serverSocket);
			return;
		}

		while (this.running) {
			DefaultHttpServerConnection conn = null;
			try {
				logger.info("now waiting for incoming message");
				final Socket socket = serverSocket.accept();
				final String remoteSocketAddress = socket.getRemoteSocketAddress().toString();
				logger.info("incoming event from {}", remoteSocketAddress);
				final HttpContext context = new BasicHttpContext();
				context.setAttribute("KEY_REMOTE_SOCKET_ADDRESS", remoteSocketAddress);
				conn = new DefaultHttpServerConnection();
				// A client that stalls mid-request for 60 s also times out and lands in the
				// InterruptedIOException branch.
				conn.bind(socket, new BasicHttpParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 60000));
				// Only one request is served per connection; the connection is closed afterwards
				// whatever the client asked for.
				this.httpService.handleRequest(conn, context);
				conn.close();
			} catch (final InterruptedIOException ex) {
				logger.info("no incoming message in {}ms. continueing.", 60000);
				// wake up. we are still running. continue!
    		} catch (final InvalidClassException incompatibleException) {
    			// Raised when the handler's resolveClass rejects a class or a class version
    			// differs; this branch must come before the general IOException branch because the
    			// exception is a subclass of it.
    			mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        DialogHelper.makeToast(PosApplication.getInstance(), "PLEASE UPDATE POS AND CUSTOMER DISPLAY TO THE LATEST VERSION", Toast.LENGTH_LONG).show();
                        
                    }
                });
                logger.warn("incompatible classes. need to update", incompatibleException);
			} catch (final IOException ex) {
				logger.error("cannot handle incoming request", ex);
				// An event class unknown to this app arrives as the handler's wrapped
				// ClassNotFoundException; the server socket is then closed and the thread ends
				// with a TechnicalException.
				if (ex.getCause() instanceof ClassNotFoundException) {
					IOUtils.closeQuietly(serverSocket);
					throw new TechnicalException(ex);
				}
			} catch (final HttpException ex) {
				logger.error("cannot handle incoming request", ex);
			} finally {
				if (conn != null) {
					try {
						conn.shutdown();
					} catch (final IOException ex) {
						logger.warn("cannot release connection properly", ex);
					}
				}
			}
		}
		try {
			serverSocket.close();
		} catch (final IOException ex) {
			logger.warn("cannot shutdown server properly", ex);
		}
	}

	/**
	 * Called on the server thread for one request at a time, except for the timer task, which
	 * calls the listener from the timer's own thread.
	 */
	private class PosEventHandler implements HttpRequestHandler {

	    private Timer timer = null;
	    /**
	     * Starts at -1 so that any first event numbered 0 or higher is forwarded.
	     */
	    private long lastSequenceNumber = -1L;
	    
		public PosEventHandler() {
			super();
		}

		public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context) throws HttpException, IOException {
			if (!(request instanceof HttpEntityEnclosingRequest)) {
				response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
				return;
			}
			final HttpEntityEnclosingRequest request2 = (HttpEntityEnclosingRequest) request;

			final HttpEntity entity = request2.getEntity();
			InputStream inputStream = null;
			inputStream = entity.getContent();
			ObjectInputStream in = new ObjectInputStream(inputStream) {
				// only the classes a POS event is made of are read: the app's own, money, and
				// java.lang, java.util and java.math
				@Override
				protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					final String name = desc.getName();
					// The package is the text before the last dot, or empty if there is none;
					// java.util.ArrayList gives java.util and is accepted, while
					// java.util.concurrent.Future gives java.util.concurrent and is rejected.
					final String pkg = name.substring(0, Math.max(0, name.lastIndexOf('.')));
					if (!name.startsWith("[") && !name.startsWith("com.lorbedex.oos.") && !name.startsWith("org.joda.money.")
							&& !pkg.equals("java.lang") && !pkg.equals("java.util") && !pkg.equals("java.math")) {
						throw new InvalidClassException(name, "not part of a POS event");
					}
					return super.resolveClass(desc);
				}
			};
			try {
			    // Every arriving request cancels the pending simulated void, even one that is
			    // later skipped or fails to parse.
			    if (timer != null) {
			        timer.cancel();
			        timer.purge();
			        timer = null;
			    }
				final PosEvent event = (PosEvent) in.readObject();
				// An event is forwarded if its number is higher than the last, is 0, or differs
				// from the last by more than 11; with a last number of 20, number 15 is skipped as
				// a resend, while 5 (a difference of 15) is taken as a restart and forwarded.
				long sequenceNumber = event.sequenceNumber;
				// events that where re-send in order to handle missed events are not re-forwarded.
				if (sequenceNumber > lastSequenceNumber 
				        || 0 == sequenceNumber
				        || Math.abs(sequenceNumber - lastSequenceNumber) > 11) {
					engineListener.onEvent(event);
					lastSequenceNumber = sequenceNumber;
	                if (event instanceof BillSettledEvent || event instanceof EBillCreatedEvent) {
	                    // if no further event arrives shortly after a settlement event,
	                    // a void event is simulated.
	                    timer = new Timer();
	                    // Fires once, after 30 s on the timer thread, with the number plus one,
	                    // unless the next request cancels it first.
	                    timer.schedule(new TimerTask() {
                            
                            @Override
                            public void run() {
                                engineListener.onEvent(new BillVoidedEvent(sequenceNumber + 1, null, null, null));
                            }
                        }, 30000L);
	                }
					// The field is read once so the null check and the status code use the same
					// value even if another thread changes it in between.
					final PaymentSumupRequestedEvent.SumupPaymentStatus sumupStatus = lastSumupStatus;
					if (event instanceof PaymentSumupRequestedEvent 
					 && sumupStatus != null) {
					    response.setStatusCode(sumupStatus.getHttpStatusCode());
					}
				}
			} catch (final ClassNotFoundException e) {
				throw new IOException(e);
			} finally {
				in.close();
				inputStream.close();
			}
		}

	}
}
