/*
 * Plain data holder for one psalm's name, raw resource id, meter, page number and tune number,
 * filled through setters after the no-argument constructor.
 */
package torvedor.psalms;

public class Psalm
{
	private String name;
	/**
	 * resourceId and pageNumber read -1 until set, while tuneNumber reads 0.
	 */
	private int resourceId = -1;
	private String meter;
	private int pageNumber = -1;
	private int tuneNumber;

	public Psalm()
	{

	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public void setResourceId(final int resourceId)
	{
		this.resourceId = resourceId;
	}

	public void setMeter(final String meter)
	{
		this.meter = meter;
	}

	public void setPageNumber(final int number)
	{
		this.pageNumber = number;
	}

	public void setTuneNumber(final int number)
	{
		this.tuneNumber = number;
	}

	public String getName()
	{
		return name;
	}

	public int getResourceId()
	{
		return resourceId;
	}

	public String getMeter()
	{
		return meter;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	public int getTuneNumber()
	{
		return tuneNumber;
	}
}
