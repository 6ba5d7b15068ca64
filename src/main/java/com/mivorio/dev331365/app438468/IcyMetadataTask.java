/*
 * Runs in the background to fetch the current title and name of an ICY audio stream.
 * fetchStreamInfo requests the URL with Icy-MetaData enabled and takes icy-name and icy-metaint
 * from the HTTP headers, or from header lines at the start of the body if icy-metaint is missing.
 * It then skips that many audio bytes, reads one length byte and that many 16-byte units of
 * metadata, and extracts StreamTitle. onPostExecute hands title and name to the listener unless
 * the task was cancelled or the listener was cleared.
 */
package com.mivorio.dev331365.app438468;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IcyMetadataTask extends AsyncTask {
	private long timeout;
	private MetadataListener listener;
	private String streamUrl;
	private long startTime;
	private long metadataTime;

	public IcyMetadataTask(MetadataListener listener, long timeout) {
		this.listener = listener;
		this.timeout = timeout;
	}

    @Override
	protected Object doInBackground(Object[] urls) {
		return fetchStreamInfo((String[])urls);
	}

	public String getStreamUrl() {
		return streamUrl != null ? streamUrl : "";
	}

	/**
	 * Set when the response has a playlist content type, the in-body header scan times out, or no
	 * interval is found.
	 */
	private boolean failed = false;

	@Override
	protected void onPostExecute(Object o) {
		StreamInfo result = (StreamInfo) o;

		if(!isCancelled() && listener != null) {
            if(result != null) {
                listener.onMetadata(result.title, result.streamName);
            } else {
                listener.onMetadata("", "");
            }
		}
	}

    @Override
	protected void onCancelled() {
		// With the listener gone, onPostExecute delivers nothing; streamUrl and metadataTime go
		// back to their unset values.
		listener = null;
		streamUrl = "";
		metadataTime = 0;
	}

	
	private StreamInfo fetchStreamInfo(String... url) {
		StreamInfo info = new StreamInfo();

		InputStream inStream = null;
		try {
			streamUrl = url[0];

			// get stream
			startTime = System.currentTimeMillis();
			URL remoteUrl = new URL(streamUrl);
			URLConnection conn = remoteUrl.openConnection();
			conn.setRequestProperty("Icy-MetaData", "1");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Accept", "*/*");
			conn.connect();            

			// read headers
			Map<String,List<String>> headers = conn.getHeaderFields();
			
			// prepare to read more content
			inStream = new BufferedInputStream(conn.getInputStream());

			// get name of stream
			if (headers.containsKey("icy-name")) {
				info.streamName = headers.get("icy-name").get(0);
			}

			// get metadata interval
			int metadataInterval = -1;

			if (headers.containsKey("icy-metaint")) {
				metadataInterval = Integer.parseInt(headers.get("icy-metaint").get(0));
			} 
			else {
				int maxHeaderSize = 32768;
				long timeOut = this.timeout;

				int headerLen = M3uPlaylist.contentTypes.size() + PlsPlaylist.contentTypes.size() + AsxPlaylist.contentTypes.size() + XspfPlaylist.contentTypes.size();
                List<String> allHeaders = new ArrayList<String>(headerLen);
                allHeaders.addAll(M3uPlaylist.contentTypes);
                allHeaders.addAll(PlsPlaylist.contentTypes);
                allHeaders.addAll(AsxPlaylist.contentTypes);
                allHeaders.addAll(XspfPlaylist.contentTypes);
                // A response whose content type is any of the playlist types is not read further,
                // and both fields stay empty.
                if(HttpDownloader.hasContentType(conn, allHeaders)) {
                    failed = true;
                    return info;
                }

				// can't find metadata-interval in Http Header
				// but it could be included in ICY content.
				// read ICY content to get metadata interval
				HeaderBuffer buffer = new HeaderBuffer(256 * 16);

				int tries = 0;
				long startTime = System.currentTimeMillis();

				while (true) {
					int data = inStream.read();

					if (data == -1) {
						break;
					}

					buffer.append((char) data);
					if (buffer.endsWith("\r\n\r\n")) {
						// end of headers so break here
						break;
					}

					if(isCancelled()){
						return info;
					}
					
					// tries is compared before it increments, so the clock is read once per 32770
					// bytes, not on every byte.
					if (tries++ > maxHeaderSize) {
						// check the timeout every maxHeaderSize bytes
						tries = 0;
						
						long elapsedTime = System.currentTimeMillis() - startTime;

						// a negative elapsed time also counts as a timeout
						if(elapsedTime < 0 || elapsedTime >= timeOut) {
							// terminate read operation
							failed = true;
							return info;
						}
					}
				}

				// The icy-metaint line must sit between CRLFs, so the buffer's first line never
				// matches; only the first match is parsed, taking the rest of that line.
				String patternString = "\\r\\n(icy-metaint):\\s*(.*)\\r\\n";
				Pattern pattern = Pattern.compile(patternString);
				Matcher matcher = pattern.matcher(buffer.toString());

				while (matcher.find()) {
					metadataInterval = Integer.parseInt(matcher.group(2));
					break;
				}
			}

			// no metadata interval found
			if(metadataInterval == -1) {
				failed = true;
				return info;
			}

            // number of audio bytes before the metadata block
			int metaInt = metadataInterval;
            // current pos
			int pos = 0;

            // default size until the length byte is read
			int metaDataStart = metadataInterval;
			// 4080 is 255 times 16, the most one length byte can describe; it holds until that
			// byte is read.
			int metaDataEnd = metaDataStart + 4080;

            metadataTime = System.currentTimeMillis();

            StringBuilder metaDataBuilder = null;
            metaDataBuilder = new StringBuilder(4080);

			while (true) {
				// read a byte from the source
				int data = inStream.read();

				if (data == -1) {
					// end of stream
					break;
				}

				pos++;

				// Characters are kept from position metaInt+2 up to metaDataEnd.
				if (pos == metaInt + 1) {
					// read length of metadata
					metaDataEnd = metaInt + 1 + (data * 16);
				}

				// add character to metadata
				if (pos > metaInt + 1 && pos <= metaDataEnd) {
					// Each byte becomes the char with the same code value, so UTF-8 text arrives
					// as several chars per symbol; NUL padding is skipped.
					char c = (char) data;
					if (c != (char) 0) {
						metaDataBuilder.append(c);
					}
				}

				if (pos > metaDataEnd || isCancelled()) {
					break;
				}
			}

			// parse metadata
			Map<String,String> metadata = parseMetadata(metaDataBuilder.toString());

			if (metadata.containsKey("StreamTitle")) {
				info.title = metadata.get("StreamTitle");
				info.title = info.title.trim();
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// After a URL or IO error the partly filled info is still returned, such as a stream name
		// with an empty title.
		return info;
	}

	/**
	 * Splits on ';' and keeps parts shaped Key='value': "StreamTitle='A - B';StreamUrl='';" gives
	 * StreamTitle "A - B" and an empty StreamUrl. A value containing ';' is cut, so that part no
	 * longer matches.
	 */
	private static Map<String,String> parseMetadata(String metadata) {
        Map<String,String> metadataHash = new HashMap<String,String>();
		String[] metaParts = (metadata.split(";"));
		
		String patternString = "^([a-zA-Z]+)=\\'(.*)\\'$";
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher;
		
		for (int i = 0; i < metaParts.length; i++) {
			matcher = pattern.matcher(metaParts[i]);
			if(matcher.find()) {
				metadataHash.put(matcher.group(1), (matcher.group(2)));
			}
		}

		return metadataHash;
	}
	
	public void clearListener() {
		listener = null;
	}

}
