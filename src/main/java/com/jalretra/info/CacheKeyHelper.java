/*
 * Fetches a video's XML metadata feed and returns its stream URL, title and embed URL, and also
 * extracts a video id from several URL shapes. getVideoInfo builds the embed URL first, then reads
 * the title, the second thumbnail and the media entries in that order. The thumbnail image is
 * cached on disk under the application's data directory. extractVideoId is independent of
 * getVideoInfo and returns an empty string for any URL it does not recognize or cannot parse.
 */
package com.jalretra.info;

import android.util.Log;

import gpc.myweb.hinet.net.PopupVideo.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class CacheKeyHelper {
	private static final int[] FORMAT_ITAGS = { 13, 17, 18, 22, 37, };

	/**
	 * Returns {stream URL, title, embed URL}. The stream URL stays null unless a media:content
	 * entry has yt:format 6 and a video/ or audio/ type, and the title when the feed has none or
	 * cannot be read.
	 */
	public static String[] getVideoInfo(String youtubeId, boolean https)  {
         String[] info=new String[3] ;
         String auth;
         if(https )
              auth="https://youtube.googleapis.com/v/";
         else
              auth="http://www.jalretra.com/embed/";
    	 // The embed URL is set before any network access, so it is returned even when the feed
    	 // download or parse throws.
    	 info[2]=auth + youtubeId +"?autoplay=1&fs=0&showinfo=0&rel=0"; 
    	 String url= "https://gdata.jalretra.com/feeds/api/videos/videoid?v=2";
          // replace swaps every occurrence of the placeholder, and the template holds exactly one;
          // the id is inserted as given, without escaping.
          url=url.replace("videoid",youtubeId);
          
          boolean found=false;
         
          try
          {

              DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
              // never resolve external entities of the remote feed
              db.setEntityResolver(new EntityResolver() {
                  @Override
                  public InputSource resolveEntity(String publicId, String systemId) {
                      return new InputSource(new StringReader(""));
                  }
              });
              // The default factory is not namespace aware, so prefixed names such as
              // "media:thumbnail" are matched literally by the lookups below.
              Document doc = db.parse(url);
              String title=null;
              
              if(doc.getElementsByTagName("title").getLength()>0) {
                  // A title element with no child node throws here; the outer catch then leaves
                  // the thumbnail and stream URL unset.
                  title = doc.getElementsByTagName("title").item(0).getFirstChild().getNodeValue();
                  info[1]=title;
              }

              String thumb=null;
              // Only the second thumbnail (index 1) is used, so a feed with fewer than two
              // thumbnails downloads nothing.
              if(doc.getElementsByTagName("media:thumbnail").getLength()>=2) { //get thumbnail.
 
                  Node itNode = doc.getElementsByTagName("media:thumbnail").item(1);
                  NamedNodeMap itAttrs = itNode.getAttributes();
                  Node name = itAttrs.getNamedItem("url");
                  // A thumbnail without a url attribute makes getNamedItem return null and throws
                  // here, which ends all further parsing.
                  thumb = name.getNodeValue();
                    }

              // The cache file is named by the video id alone, so every quality or thumbnail of
              // one id shares it.
              File vcache=new File(MyApplication.dataDirPath+"youtube/"+youtubeId);
              // File.length() is 0 for a missing file too, so a non-empty cached thumbnail is
              // never downloaded again. A failed download is printed and its partial file removed.
              if(thumb!=null && vcache.length()==0)
              {
                  (new File(MyApplication.dataDirPath+"youtube")).mkdirs();
                  // try-with-resources closes both streams before the catch runs, so the delete
                  // below acts on a closed file.
                  try (InputStream in=((HttpURLConnection)new URL(thumb).openConnection()).getInputStream();
                    OutputStream out=new FileOutputStream(vcache))
                  {
                    byte buf[]=new byte[1024];
                      int len;
                      // Copies in 1024-byte chunks until read returns -1 at end of stream.
                      while((len=in.read(buf))!=-1)
                      {
                                  out.write(buf, 0, len);
                       out.flush();
                       }
                     }catch (Exception e) {
                       e.printStackTrace();
                       vcache.delete();
      			}
                 
              }

              NodeList mediaNodes = doc.getElementsByTagName("media:content");
              found=false;
              // Every qualifying entry overwrites info[0], so the last format-6 video or audio
              // entry in document order wins.
              for(int i=0;i<mediaNodes.getLength();i++)
              {
               Node medianode= doc.getElementsByTagName("media:content").item(i);
               NamedNodeMap attrs = medianode.getAttributes();
               // An entry missing url, type or yt:format throws here and stops the loop, keeping
               // any stream URL already found.
               String vurl = attrs.getNamedItem("url").getNodeValue();
               String type = attrs.getNamedItem("type").getNodeValue();
               String formatText = attrs.getNamedItem("yt:format").getNodeValue();
               int format=-1;
               try{
               // A non-numeric format stays -1, which is neither skipped nor accepted.
               format=Integer.valueOf(formatText);
               }catch(Exception e){}
               if(format==5) continue ; // skip format 5
               if(type!=null && format==6 && (type.startsWith("video/") || type.startsWith("audio/"))) //type is video or audio.
               {
                info[0]=vurl;
                found=true;
               }
                } //for
          }
          catch (Exception e) {
                e.printStackTrace();

        }
      return info;
	}

	/**
	 * Returns the id, or "" for an unknown shape. A null url throws, is caught below, and also
	 * yields "".
	 */
	public static String extractVideoId(String url) {

		String videoId = "";
		try {

			if (url.contains("youtube") && url.contains("/v/")) {
				// youtube.googleapis.com/v
				int idStart = url.indexOf("/v/") + 3;
				int idEnd = url.length();
				int separator = url.indexOf("?", idStart);
				// Example: ".../v/abc123?version=3" gives "abc123". Without a "?" the id runs to
				// the end of the string.
				videoId = url.substring(idStart, separator == -1 ? idEnd : separator);
				Log.i("gpc", "id=" + videoId);
			} else if (url.contains("youtu.be/")) {
				// youtu.be
				int idStart = url.indexOf("e/") + 2;
				// The id runs from the first "e/" to the first "&" or query "?", or the end, so
				// "youtu.be/abc123&t=5" and "youtu.be/abc123?t=5" give "abc123".
				int idEnd = url.length();
				int separator = url.indexOf("&");
				int query = url.indexOf("?", idStart);
				if (query != -1 && (separator == -1 || query < separator)) separator = query;
				videoId = url.substring(idStart, separator == -1 ? idEnd : separator);
            } else if (url.contains("youtube") && url.contains("watch?") && url.contains("v=")) 
            {
                // Starts after the first "v=" anywhere in the URL. It ends at the first ^, &, #, ]
                // or *, or at the end, so "watch?v=abc123&t=5" gives "abc123".
                int idStart = url.indexOf("v=")+2;
               
                int idEnd = url.length();
                String t;
                for(int i=idStart;i<url.length();i++)
                {
                t=url.substring(i,i+1);
                if(t.equals("^") || t.equals("&") ||  t.equals("#") || t.equals("]") || t.equals("*")) {idEnd=i; break;}
                }
                videoId = url.substring(idStart, idEnd );
			} else {
				videoId = "";
			}



		} catch (Exception e) {
			e.printStackTrace();
			videoId = "";
		}
		return videoId ;
	}

}
