/*
 * Loads the player's skin images from the classpath into public ImageIcon fields and cuts sprite
 * strips into separate per-state frames. Both constructors run loadIcons, which resolves each
 * resource name through the class loader and wraps it in an ImageIcon. For strip images, loadIcons
 * passes the decoded Image to sliceIcons, which cuts four frames of a given size, or to
 * sliceSystemIcons, which cuts three 20×20 frames. Frames are cut left to right along the top row,
 * so an array index matches a frame's position in its strip. Every field is set once per instance,
 * inside the constructor.
 */
package com;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.net.URL;

import javax.swing.ImageIcon;

public final class AppEventHandler
{
    private static int stateStopped = 0;
    private static int statePlaying = 1;
    private static int statePaused = 2;
    private static int stateBuffering = 3;

    private Component component;

    //System Icons
    public ImageIcon logo;
    public ImageIcon closeIcons[];
    public ImageIcon maxIcons[];
    public ImageIcon minIcons[];
    public ImageIcon restoreIcons[];

    public ImageIcon background;

    public ImageIcon captionBar;

    public ImageIcon frameTopLeft;


    public ImageIcon toolBarBackground;
    public ImageIcon toolBarCenter;

    public ImageIcon openButtons[];
    public ImageIcon infoButtons[];
    public ImageIcon seekThumb;
    public ImageIcon toolBarLeft;
    public ImageIcon toolBarRight;

    public ImageIcon playButtons[];
    public ImageIcon pauseButtons[];
    public ImageIcon stopButtons[];
    public ImageIcon forwardButtons[];
    public ImageIcon backwardButtons[];

    public ImageIcon speedLeft;
    public ImageIcon speedRight;
    public ImageIcon speedCenter;

    private ImageIcon reserveIcon1;
    private ImageIcon reserveIcon2;
    private ImageIcon reserveIcon3;
    private ImageIcon reserveIcon4;
    private ImageIcon reserveIcon5;
    private ImageIcon reserveIcon6;

    private ImageIcon reserveIcon7;
    private ImageIcon reserveIcon8;

    /**
     * All image loading happens here, during construction, so building an instance reads and
     * decodes every resource before the constructor returns.
     */
    public AppEventHandler() {
        loadIcons();
    }

    /**
     * Stores the given component before loading, then fills the icon fields exactly as the
     * no-argument constructor does.
     */
    public AppEventHandler(Component comp) {
        component = comp;
        loadIcons();
    }

    private void loadIcons()
    {
        ImageIcon open;
        URL url;
        // ClassLoader.getResource resolves names from the classpath root, so the resource names
        // below carry no leading slash.
        ClassLoader cldr = this.getClass().getClassLoader();

        // getResource returns null when a name is not on the classpath, and that null is passed
        // straight to the ImageIcon constructor with no check.
        url = cldr.getResource("scamplayer.png");
        this.logo = new ImageIcon(url);


        url = cldr.getResource("SystemCloseIcons.png");
        // open is a scratch holder reused for every strip; only the cropped frames cut from its
        // Image are kept in fields.
        open = new ImageIcon(url);
        // The array must have at least three slots, because sliceSystemIcons writes indexes 0, 1
        // and 2 without checking the length.
        closeIcons = new ImageIcon[3];
        sliceSystemIcons(open.getImage(), closeIcons);

        url = cldr.getResource("SystemMaxIcons.png");
        open = new ImageIcon(url);
        maxIcons = new ImageIcon[3];
        sliceSystemIcons(open.getImage(), maxIcons);


        url = cldr.getResource("SystemMinIcons.png");
        open = new ImageIcon(url);
        minIcons = new ImageIcon[3];
        sliceSystemIcons(open.getImage(), minIcons);

        url = cldr.getResource("SystemRestoreIcons.png");
        open = new ImageIcon(url);
        restoreIcons = new ImageIcon[3];
        sliceSystemIcons(open.getImage(), restoreIcons);

        url = cldr.getResource("bg.png");
        background = new ImageIcon(url);

        url = cldr.getResource("frame_caption.png");
        captionBar = new ImageIcon(url);

        url = cldr.getResource("frame_topleft.png");
        frameTopLeft = new ImageIcon(url);

        url = cldr.getResource("tool_bk.png");
        toolBarBackground = new ImageIcon(url);

        url = cldr.getResource("tool_bk_center.png");
        toolBarCenter = new ImageIcon(url);

        url = cldr.getResource("button_open.png");
        open = new ImageIcon(url);
        // Four slots are needed, because sliceIcons always writes indexes 0 through 3.
        openButtons = new ImageIcon[4];
        // With 27×27 frames the crops start at x = 0, 27, 54 and 81, so button_open.png must be at
        // least 108 pixels wide and 27 high to give four full frames.
        sliceIcons(open.getImage(), openButtons, 27, 27);

        url = cldr.getResource("button_info.png");
        open = new ImageIcon(url);
        infoButtons = new ImageIcon[4];
        sliceIcons(open.getImage(), infoButtons, 27, 27);

        url = cldr.getResource("seek_thumb.png");
        seekThumb = new ImageIcon(url);

        url = cldr.getResource("tool_bk_left.png");
        toolBarLeft = new ImageIcon(url);

        url = cldr.getResource("tool_bk_right.png");
        toolBarRight = new ImageIcon(url);

        url = cldr.getResource("button_play.png");
        open = new ImageIcon(url);
        playButtons = new ImageIcon[4];
        // Play and pause use larger 47×42 frames: the crops start at x = 0, 47, 94 and 141, so
        // each strip needs a width of at least 188 pixels and a height of 42.
        sliceIcons(open.getImage(), playButtons, 47, 42);

        url = cldr.getResource("button_pause.png");
        open = new ImageIcon(url);
        pauseButtons = new ImageIcon[4];
        sliceIcons(open.getImage(), pauseButtons, 47, 42);

        url = cldr.getResource("button_stop.png");
        open = new ImageIcon(url);
        stopButtons = new ImageIcon[4];
        // Stop, forward and backward share the 27×27 frame size used for the open and info
        // buttons.
        sliceIcons(open.getImage(), stopButtons, 27, 27);

        url = cldr.getResource("button_forward.png");
        open = new ImageIcon(url);
        forwardButtons = new ImageIcon[4];
        sliceIcons(open.getImage(), forwardButtons, 27, 27);

        url = cldr.getResource("button_backward.png");
        open = new ImageIcon(url);
        backwardButtons = new ImageIcon[4];
        sliceIcons(open.getImage(), backwardButtons, 27, 27);

        url = cldr.getResource("button_speed_left.png");
        // The three speed images are single pieces, not strips, so they are stored whole with no
        // slicing.
        speedLeft = new ImageIcon(url);

        url = cldr.getResource("button_speed_right.png");
        speedRight = new ImageIcon(url);

        url = cldr.getResource("button_speed_center.png");
        speedCenter = new ImageIcon(url);

        //loading icons
        url = cldr.getResource("loading_1.png");
        reserveIcon1 = new ImageIcon(url);


        url = cldr.getResource("loading_2.png");
        reserveIcon2 = new ImageIcon(url);
        url = cldr.getResource("loading_3.png");
        reserveIcon3 = new ImageIcon(url);
        url = cldr.getResource("loading_4.png");
        reserveIcon4 = new ImageIcon(url);
        url = cldr.getResource("loading_5.png");
        reserveIcon5 = new ImageIcon(url);
        url = cldr.getResource("loading_6.png");
        reserveIcon6 = new ImageIcon(url);
        url = cldr.getResource("loading_7.png");
        reserveIcon7 = new ImageIcon(url);
        url = cldr.getResource("loading_8.png");
        reserveIcon8 = new ImageIcon(url);

    }

    private void initIcons()
    {
        ImageIcon open;
        URL url;
        ClassLoader cldr = this.getClass().getClassLoader();

        url = cldr.getResource("scamplayer.png");
        this.logo = new ImageIcon(url);


        url = cldr.getResource("SystemCloseIcons.png");
        open = new ImageIcon(url);
        closeIcons = new ImageIcon[3];
        sliceSystemIcons(open.getImage(), closeIcons);

        url = cldr.getResource("SystemMaxIcons.png");
        open = new ImageIcon(url);
        maxIcons = new ImageIcon[3];
        sliceSystemIcons(open.getImage(), maxIcons);


        url = cldr.getResource("SystemMinIcons.png");
        open = new ImageIcon(url);
        minIcons = new ImageIcon[3];
        sliceSystemIcons(open.getImage(), minIcons);

        url = cldr.getResource("SystemRestoreIcons.png");
        open = new ImageIcon(url);
        restoreIcons = new ImageIcon[3];
        sliceSystemIcons(open.getImage(), restoreIcons);

        url = cldr.getResource("bg.png");
        background = new ImageIcon(url);

        url = cldr.getResource("frame_caption.png");
        captionBar = new ImageIcon(url);

        url = cldr.getResource("frame_topleft.png");
        frameTopLeft = new ImageIcon(url);

        url = cldr.getResource("tool_bk.png");
        toolBarBackground = new ImageIcon(url);

        url = cldr.getResource("tool_bk_center.png");
        toolBarCenter = new ImageIcon(url);

        url = cldr.getResource("button_open.png");
        open = new ImageIcon(url);
        openButtons = new ImageIcon[4];
        sliceIcons(open.getImage(), openButtons, 27, 27);

        url = cldr.getResource("button_info.png");
        open = new ImageIcon(url);
        infoButtons = new ImageIcon[4];
        sliceIcons(open.getImage(), infoButtons, 27, 27);

        url = cldr.getResource("seek_thumb.png");
        seekThumb = new ImageIcon(url);

        url = cldr.getResource("tool_bk_left.png");
        toolBarLeft = new ImageIcon(url);

        url = cldr.getResource("tool_bk_right.png");
        toolBarRight = new ImageIcon(url);

        url = cldr.getResource("button_play.png");
        open = new ImageIcon(url);
        playButtons = new ImageIcon[4];
        sliceIcons(open.getImage(), playButtons, 47, 42);

        url = cldr.getResource("button_pause.png");
        open = new ImageIcon(url);
        pauseButtons = new ImageIcon[4];
        sliceIcons(open.getImage(), pauseButtons, 47, 42);

        url = cldr.getResource("button_stop.png");
        open = new ImageIcon(url);
        stopButtons = new ImageIcon[4];
        sliceIcons(open.getImage(), stopButtons, 27, 27);

        url = cldr.getResource("button_forward.png");
        open = new ImageIcon(url);
        forwardButtons = new ImageIcon[4];
        sliceIcons(open.getImage(), forwardButtons, 27, 27);

        url = cldr.getResource("button_backward.png");
        open = new ImageIcon(url);
        backwardButtons = new ImageIcon[4];
        sliceIcons(open.getImage(), backwardButtons, 27, 27);

        url = cldr.getResource("button_speed_left.png");
        speedLeft = new ImageIcon(url);

        url = cldr.getResource("button_speed_right.png");
        speedRight = new ImageIcon(url);

        url = cldr.getResource("button_speed_center.png");
        speedCenter = new ImageIcon(url);

        //loading icons
        url = cldr.getResource("loading_1.png");
        reserveIcon1 = new ImageIcon(url);


        url = cldr.getResource("loading_2.png");
        reserveIcon2 = new ImageIcon(url);
        url = cldr.getResource("loading_3.png");
        reserveIcon3 = new ImageIcon(url);
        url = cldr.getResource("loading_4.png");
        reserveIcon4 = new ImageIcon(url);
        url = cldr.getResource("loading_5.png");
        reserveIcon5 = new ImageIcon(url);
        url = cldr.getResource("loading_6.png");
        reserveIcon6 = new ImageIcon(url);
        url = cldr.getResource("loading_7.png");
        reserveIcon7 = new ImageIcon(url);
        url = cldr.getResource("loading_8.png");
        reserveIcon8 = new ImageIcon(url);
    }

    /**
     * Cuts four equal frames from the top row of a horizontal strip into array[0..3]. Frame i
     * starts at x = i × width, y = 0 and is width × height in size. The array must hold at least
     * four elements. CropImageFilter clips each crop to the source's bounds, so a strip narrower
     * than four frames gives partial or empty trailing frames rather than an error.
     */
    private void sliceIcons(Image icon, ImageIcon array[], int width, int height)
    {
        Image tmpImage;
        // One producer feeds every crop; each frame gets its own FilteredImageSource around it, so
        // the source pixels are never copied into an intermediate image.
        ImageProducer imgProd = icon.getSource();

        // First frame: the leftmost width × height block of the strip.
        CropImageFilter progFilter = new CropImageFilter(0, 0, width, height);
        // createImage builds the frame from the filtered source, and wrapping it in ImageIcon lets
        // the icon load the frame's pixels.
        tmpImage = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(imgProd, progFilter));
        array[0] = new ImageIcon(tmpImage);

        // Second frame starts one frame width in, for example x = 27 for the 27-pixel buttons.
        progFilter =  new CropImageFilter(width, 0, width, height);
        tmpImage = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(imgProd, progFilter));
        array[1] = new ImageIcon(tmpImage);

        // Third frame at twice the width, for example x = 94 for the 47-pixel play and pause
        // frames.
        progFilter =  new CropImageFilter(width + width, 0, width, height);
        tmpImage = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(imgProd, progFilter));
        array[2] = new ImageIcon(tmpImage);

        // Fourth frame at three widths, for example x = 81 for 27-pixel frames; its right edge at
        // 4 × width sets the minimum strip width.
        progFilter =  new CropImageFilter(width + width + width, 0, width, height);
        tmpImage = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(imgProd, progFilter));
        array[3] = new ImageIcon(tmpImage);
    }

    /**
     * Same cropping scheme as sliceIcons, but with a fixed 20×20 frame size and only three frames,
     * written to array[0..2]. The source strip therefore needs to be at least 60 pixels wide and
     * 20 high, with frames at x = 0, 20 and 40. The array must have at least three elements.
     */
    private void sliceSystemIcons(Image icon, ImageIcon array[])
    {
        // The frame size is fixed here, not passed in, so every system strip must use 20×20
        // frames.
        int height = 20;
        int width = 20;
        Image tmpImage;
        ImageProducer imgProd = icon.getSource();

        CropImageFilter progFilter = new CropImageFilter(0, 0, width, height);
        tmpImage = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(imgProd, progFilter));
        array[0] = new ImageIcon(tmpImage);

        progFilter =  new CropImageFilter(width, 0, width, height);
        tmpImage = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(imgProd, progFilter));
        array[1] = new ImageIcon(tmpImage);

        // The last of the three frames, at x = 40; no fourth crop is made, so a fourth frame in
        // the strip would be ignored.
        progFilter =  new CropImageFilter(width + width, 0, width, height);
        tmpImage = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(imgProd, progFilter));
        array[2] = new ImageIcon(tmpImage);

    }

    private static void noOp(){}

}
