/*
 * Packs a byte array into a single entry of an in-memory zip archive and unpacks it again, without
 * touching disk. compress streams the data through a ZipOutputStream into a new byte stream.
 * decompress reads the first entry back in 1024-byte chunks. Each call replaces the matching field
 * with a new stream, and an IOException in either method gives null instead of an exception.
 */
package norritia.webclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class NorritiaZIP{
    ByteArrayOutputStream compressOutput;

    ByteArrayOutputStream decompressOutput;

    /**
     * Compresses the data into a single "norritia" zip entry.
     * @param originalDataBuff data to compress
     * @return the zipped bytes, or null on an I/O error
     */
    public byte[] compress(byte[] originalDataBuff) {
        byte[] data=null;
        try{
        System.out.println("Act Size "+originalDataBuff.length);
        compressOutput=new ByteArrayOutputStream();
        compressOutput.reset();
        ZipOutputStream out = new ZipOutputStream(compressOutput);
        // trades speed for the smallest output
        out.setLevel(Deflater.BEST_COMPRESSION);
        out.putNextEntry(new ZipEntry("norritia"));
        out.write(originalDataBuff,0,originalDataBuff.length);
        out.closeEntry();
        // Closing finishes the archive before toByteArray is called; without it the bytes would
        // not form a complete zip.
        out.close();
         data = compressOutput.toByteArray();
        System.out.println("comp bytes "+data.length);
        }catch(IOException io){
            data=null;
        }
        
        return data;
    }
    
    /**
     * Input with no entries gives an empty array, not null.
     */
    public  byte[] decompress(byte[] data){
        decompressOutput=new ByteArrayOutputStream();
        ZipEntry zipEntry=null;
        ByteArrayInputStream input=null;
        byte[] orgDataBuff=null;
        ZipInputStream z=null;
        try{
            input = new ByteArrayInputStream(data);
            z = new ZipInputStream(input);
            byte[] obuff = new byte[1024];
            // only the first entry is read
            if ((zipEntry = z.getNextEntry()) != null) {
                int read;
                // The loop stops when read returns -1 at the end of the entry.
                while((read = z.read(obuff)) > 0) {
        	    decompressOutput.write(obuff, 0, read);
        	    
                }
                
            }
                z.close();
                
                System.out.println(decompressOutput.size());
                orgDataBuff=decompressOutput.toByteArray();
        }catch(IOException io){
           orgDataBuff=null;
        }
       
        return orgDataBuff;
        
    }
}
