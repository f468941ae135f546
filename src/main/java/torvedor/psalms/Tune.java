/*
 * Mutable record for one tune image, filled through setters while TuneFragment parses drawable
 * names and later read to choose pager positions and MIDI playback.
 */
package torvedor.psalms;

public class Tune
{

    /**
     * -1 marks an id not yet set; TuneFragment hides its play button while the MIDI id is still
     * -1.
     */
    private int resourceId   = -1;
    private int midiResourceId = -1;
    private TuneType tuneType;
    private int pageNumber;
    private int imageNumber;
    /**
     * Holds one meter, or two joined by a comma as TuneFragment builds them, and TuneFragment's
     * meter filter splits on that comma.
     */
    private String meter;
    private String name;

    public void setName(String name)
    {
        this.name = name;
    }

    public void setResourceId(int resourceId)
    {
        this.resourceId = resourceId;
    }

    public void setMidiResourceId(int resourceId)
    {
        this.midiResourceId = resourceId;
    }

    public void setTuneType(TuneType type)
    {
        tuneType = type;
    }

    public void setPageNumber(int pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    public void setImageNumber(int imageNumber)
    {
        this.imageNumber = imageNumber;
    }

    public void setMeter(String meter)
    {
        this.meter = meter;
    }

    public String getName()
    {
        return name;
    }

    public int getResourceId()
    {
        return resourceId;
    }

    public int getMidiResourceId()
    {
        return midiResourceId;
    }

    public TuneType getTuneType()
    {
        return tuneType;
    }

    public int getPageNumber()
    {
        return pageNumber;
    }

    public int getImageNumber()
    {
        return imageNumber;
    }

    public String getMeter()
    {
        return meter;
    }

    /**
     * SINGLE marks tunes keyed by number alone, and DOUBLE marks those whose drawable name also
     * carries a page number.
     */
    public enum TuneType
    {
        SINGLE, DOUBLE
    }
}
