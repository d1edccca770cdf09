/*
 * Exports the panel's off-screen plot buffer to a GIF, JPEG or PNG file through a UStream, each
 * method asking for a file first and returning quietly if that is cancelled. An export clears the
 * visible panel to a centered progress message, draws a one-pixel black border into the buffer
 * unless the plot is full size, encodes the buffer, and closes the stream. It then paints the
 * border over in the background color and repaints from the buffer.
 */
package chaos.plot;

import chaos.image.GifEncoder;
import chaos.image.JpegEncoder;
import chaos.image.MedianCut;
import chaos.image.PngEncoder;
import chaos.utilities.UStream;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;

/**
 *  Saves plot as JPG, PNG, or GIF image, presenting a window
 *  to the user.
 */
public class AppPlotPanel extends PlotPanel {

    /**
     *  Constructor.
     */
    public AppPlotPanel (Plot plot) {
        super(plot);
    }

    /**
     *      Saves a plot as a GIF file.
     */
    public final void saveAsGif (UStream uStream) {
        // The size is read before the dialog and used for the border, the pixel array and the
        // encoder.
        int thisWidth = (getSize()).width;
        int thisHeight = (getSize()).height;
        
        if (!uStream.openOutputStream(mPlot, "Save \""
                + uStream.getFileName() + "\" as GIF ...", ".gif")) {
            return; // user hit Cancel
        }
    
        try {
            showMessage("Converting to GIF");
            if (!mPlot.mFullSize) {
                // The border is drawn into the buffer so it appears in the file; it is painted
                // over again after encoding.
                setColor(mBufferGraphics, Color.black);
                drawRect(mBufferGraphics, 0, 0, thisWidth - 1, thisHeight - 1);
            }
        
            // get an array of pixels as integers
            int[] themPixels = new int[thisWidth * thisHeight];
            // The buffer is copied as default RGB ints, one row of thisWidth pixels after another;
            // an interrupted grab is ignored.
            PixelGrabber rawPixels = new PixelGrabber(mBufferImage, 0, 0,
                thisWidth, thisHeight, themPixels, 0, thisWidth);
            try {
                rawPixels.grabPixels();
            } catch (InterruptedException e) {
            }
    
            // reduce the image to 256 colors
            MedianCut theReducer = new MedianCut(themPixels, thisWidth, thisHeight, this);
            // The median-cut reduction gives an image with at most 256 colors, so it can use an
            // indexed palette.
            Image myReducedImage = theReducer.convert(256);
    
            // encode the reduced image as GIF
            PixelGrabber myReducedPixels = new PixelGrabber(myReducedImage, 0, 0,
                thisWidth, thisHeight, false);
            try {
                myReducedPixels.grabPixels();
                ColorModel myModel = myReducedPixels.getColorModel();
                if (myModel instanceof IndexColorModel) {
                    byte[] theBytes = (byte[]) myReducedPixels.getPixels(); 
                        
                    IndexColorModel myIndexModel = (IndexColorModel) myModel;
                    int mapSize = myIndexModel.getMapSize();
                        
                    // The palette arrays are sized by the model's map size and passed to the
                    // encoder with the byte pixels.
                    byte[] myReds = new byte[mapSize];
                    byte[] myGreens = new byte[mapSize];
                    byte[] myBlues = new byte[mapSize];
                        
                    myIndexModel.getReds(myReds);
                    myIndexModel.getGreens(myGreens);
                    myIndexModel.getBlues(myBlues);

                    // create the encoder
                    GifEncoder myEncoder = new GifEncoder(thisWidth, thisHeight, theBytes,
                        myReds, myGreens, myBlues, this);

                    // write the file!
                    myEncoder.write(uStream.getWriter());

                    uStream.closeOutputStream();
                }
            } catch (InterruptedException e) {
            }
            if (!mPlot.mFullSize) {
                setColor(mBufferGraphics, this.getBackground());
                drawRect(mBufferGraphics, 0, 0, thisWidth - 1, thisHeight - 1);
            }
            selfRepaint();
        } catch (Exception e) {
            // The stream is closed and an alert is shown on any failure during conversion or
            // writing.
            uStream.closeOutputStream();
            mPlot.writeAlert("Exception");
        }
    }

    /**
     *  Saves a plot as a high-quality JPEG file.
     */
    public final void saveAsJpeg (UStream uStream) {
        int thisWidth = (getSize()).width;
        int thisHeight = (getSize()).height;
        
        if (!uStream.openOutputStream(mPlot, "Save \"" + uStream.getFileName()
                + "\" as JPEG...", ".jpg")) {
            return; // user hit Cancel
        }
    
        showMessage("Converting to JPG");
        if (!mPlot.mFullSize) {
            setColor(mBufferGraphics, Color.black);
            drawRect(mBufferGraphics, 0, 0, thisWidth - 1, thisHeight - 1);
        }

        // compress and write the file
        JpegEncoder compressImage =
            new JpegEncoder(mBufferImage, 100, uStream.getWriter(), this);
                
        compressImage.Compress();
        uStream.closeOutputStream();
    
        if (!mPlot.mFullSize) { // remove borders
            setColor(mBufferGraphics, this.getBackground());
            drawRect(mBufferGraphics, 0, 0, thisWidth - 1, thisHeight - 1);
        }
        selfRepaint();
    }

    /**
     *  Saves a plot as a PNG file.
     */
    public final void saveAsPng (UStream uStream) {
        int thisWidth = getSize().width;  
        int thisHeight = getSize().height;
        byte[] pngBytes;
        
        if (!uStream.openOutputStream(mPlot, "Save \""
                + uStream.getFileName() + "\" as PNG...", ".png")) {
            return; // user hit Cancel
        }

        try {
            showMessage("Converting to PNG");
            if (!mPlot.mFullSize) {
                setColor(mBufferGraphics, Color.black);
                drawRect(mBufferGraphics, 0, 0, thisWidth - 1, thisHeight - 1);
            }
    
            PngEncoder myEncoder = new PngEncoder(this, mBufferImage, false,
                0, 9);
    
            // The encoded PNG is built in memory as one byte array and written in a single call.
            pngBytes = myEncoder.pngEncode();
            uStream.getWriter().write(pngBytes);
            uStream.closeOutputStream();

            if (!mPlot.mFullSize) {
                setColor(mBufferGraphics, this.getBackground());
                drawRect(mBufferGraphics, 0, 0, thisWidth - 1, thisHeight - 1);
            }
            selfRepaint();
        } catch (Exception e) {
            uStream.closeOutputStream();
            mPlot.writeAlert("Exception");
        }
    }
    
    /**
     *      Draws a centered message on a cleared panel.
     *      (Uses superclass drawString and stringWidth methods.)
     */
    public final void showMessage(String message) {
        int thisWidth = (getSize()).width;
        int thisHeight = (getSize()).height;
        // Draws on a fresh Graphics for the on-screen panel, not the image buffer, and disposes it
        // at the end.
        Graphics theGraphics = getGraphics();     
        
        // fill background and write message
        setColor(theGraphics, getBackground());
        fillRect(theGraphics, 0, 0, thisWidth - 1, thisHeight - 1);
        setColor(theGraphics, Color.black);
        // The message is centered horizontally by its measured width and placed at half the
        // height, e.g. a 100-pixel message on a 500-pixel panel starts at 200.
        drawString(theGraphics, message, (thisWidth - stringWidth(theGraphics, message)) / 2,
            thisHeight / 2, 1);
        theGraphics.dispose();
    }

}
