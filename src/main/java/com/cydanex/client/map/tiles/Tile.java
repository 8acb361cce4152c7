/*
 * Holds one web-map tile identified by column, row and zoom. It downloads the tile's PNG in the
 * background and turns the bytes into an Image on demand. fetchImage moves state from EMPTY to
 * FETCHING atomically, so only one download runs at a time, and it skips retries within 5 seconds
 * of a failure. makeImageReady decodes the bytes and counts one user. release drops the Image when
 * the count reaches zero but keeps the bytes, so a later call can decode them again.
 */
package com.cydanex.client.map.tiles;

import com.cydanex.autolog.Logger;
import com.cydanex.map.IMapProj;

import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;

public class Tile {

	private static final Logger logger = Logger.getLogger(Tile.class);
	protected static final int tileSize=256;
	protected static final Shape tileShape=new Rectangle2D.Double(0,0,tileSize,tileSize);
	protected final int nx,ny,zoom;
	private AffineTransform imageToProj=null;
	private AtomicInteger state=new AtomicInteger(0);
	private static final int EMPTY=0;
	private static final int FETCHING=1;
	private static final int FULL=2;
	private byte[] imageData=null;
	protected Image image=null;
	private int refCount=0;
	private long lastFailure=0;

	private Tile(int nx, int ny, int zoom){
		this.nx=nx;
		this.ny=ny;
		this.zoom=zoom;		
	}

	public Tile(TileKey key) {
		this(key.nx,key.ny,key.zoom);
	}

	public TileKey getKey(){
		return new TileKey(nx, ny, zoom);
	}
	
	public AffineTransform getImageToProjTransform(IMapProj mapProj){
		if (imageToProj==null){
			Point2D topLeft=tileToProj(nx,ny,zoom,mapProj);
			Point2D bottomRight=tileToProj(nx+1,ny+1,zoom,mapProj);
			imageToProj=new AffineTransform();
			imageToProj.translate(topLeft.getX(), topLeft.getY());
			// Maps the 256-pixel square onto the projected corners of this tile and its diagonal
			// neighbour; the result is cached, so later calls return it whatever projection they
			// pass.
			imageToProj.scale((bottomRight.getX()-topLeft.getX())/tileSize,(bottomRight.getY()-topLeft.getY())/tileSize);
		}
		return imageToProj;
	}
	
	private final class FetchTask implements Runnable {

		private final String url;
		private final FetchSuccess success;

		public FetchTask(String url,FetchSuccess success){
			this.url=url;
			this.success=success;
		}
		
		@Override
		public final void run() {
			try {
				ByteArrayOutputStream os=new ByteArrayOutputStream(8*1024);
				byte[] buffer=new byte[1024];
				URL u=new URL(url);
				InputStream is=u.openStream();
				int n;
				while ((n=is.read(buffer))>=0){
					os.write(buffer,0,n);
				}
				is.close();
				imageData=os.toByteArray();
				// The bytes are stored before FULL is published, so a thread that sees FULL also
				// sees imageData.
				state.set(FULL);
				success.done();
			} catch (Exception e) {
				logger.warn("Could not fetch "+url);
				// A failure goes back to EMPTY and records the time, which holds off fetchImage
				// for 5 seconds.
				state.set(EMPTY);
				lastFailure=System.currentTimeMillis();
			}
		}
	}

	public static interface FetchSuccess {
		void done();
	}
	
	public void fetchImage(final String tileUrl, final Executor executor, final FetchSuccess success){
		final long timeFromLastFailure=System.currentTimeMillis()-lastFailure;
		if (timeFromLastFailure>5000 && state.compareAndSet(EMPTY, FETCHING)){
			// For example, zoom 3, column 4 and row 2 request baseUrl/3/4/2.png.
			final String url=tileUrl+"/"+zoom+"/"+nx+"/"+ny+".png";
			executor.execute(new FetchTask(url,success));
		}
	}

	
	
	public boolean makeImageReady(){
		if (image==null && state.get()==FULL){
			image=(new ImageIcon(imageData)).getImage();
		}
		if (image!=null){
			refCount++;
			return true;
		}
		return false;
	}
	
	private static Point2D tileToProj(int x, int y, int zoom,IMapProj mapProj){
		// Inverse Web Mercator tile formula in radians: at zoom 1, x=1 gives n=1 and longitude 0,
		// and y=0 gives the top latitude of about 1.484.
		double n=2.0/(1<<zoom);
		double lng=Math.PI*(n*x-1);
		double lat=Math.atan(Math.sinh(Math.PI*(1-n*y)));
		return mapProj.geoToProj(new Point2D.Double(lng, lat));
	}

	final void release() {
		refCount--;
		if (refCount==0) {
			image=null;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Tile) {
			Tile t = (Tile)obj;
			return (nx==t.nx&&ny==t.ny&&zoom==t.zoom);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (ny*953+nx)*17+zoom;
	}
	
	@Override
	public String toString() {
		return "/"+zoom+"/"+nx+"/"+ny;
	}

}
