/*
 * Parses one space-separated listing line into permission fields, link count, size and name,
 * counting only non-empty tokens. Token 0 is parsed by ListingFields, tokens 1 and 2 are read and
 * dropped, token 3 is the link count, token 4 the size, tokens 5 to 7 the date, and token 8 onward
 * the name. A line that splits into fewer than 8 pieces leaves name null.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class ListingEntry extends ListingBase {

	
	
	public ListingEntry()
	{
		
	}

	public ListingEntry(String line) {
		
		
		String[] parts = line.split(" ");
		Calendar now = Calendar.getInstance();
		String timeStr="";		
		if(parts.length < 8)
		{
			name = null;
			return;
		}		
		
		int steps = 0;
		for(int i = 0; i < parts.length; i++)
		{	
			if(!parts[i].trim().equals("") )
			{
				switch (steps) {
					case 0:
						fields = new ListingFields();
						fields.parse(parts[i]);
						break;
					case 1: 
						try {
							Integer.parseInt(parts[i]);
						} catch (NumberFormatException nmfe) {
						}
						break;
					case 2:
						try {
							Integer.parseInt(parts[i]);
						} catch (NumberFormatException nmfe) {
						}
						break;
					case 3:
						try {
							fields.links = Integer.parseInt(parts[i]);
						} catch (NumberFormatException nmfe) {
							//No link count
							fields.links = 0;
						}
						break;
					case 4:
						try {
							fields.size = Long.parseLong(parts[i]);
						} catch (NumberFormatException nmfe) {
							// When the size column is missing, the number read as links becomes
							// the size, and i-- makes the current token (e.g. "Jan") be read again
							// as the first date token.
							if(hasLinkCount())
							{
								//no link count present
								fields.size = fields.links;
								fields.links = 0;
								i--;
							}
						}
						break;
					case 5: 
						parts[i+2].indexOf(":");
					// Step 5 falls through into this case, so the first two date tokens are both
					// appended with a trailing space.
					case 6:
						timeStr=timeStr+parts[i]+" ";
						break;
					case 7:
						timeStr=timeStr+parts[i];
					try {
						// A time such as "Mar 14 10:22" has no year, so the current year is
						// prefixed; otherwise the third date token is taken as the year.
						if (parts[i].indexOf(":") != -1) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMM dd HH:mm");
							timeStr = now.get(Calendar.YEAR) + " " + timeStr;
							sdf.parse(timeStr);
						}
						else {
							//this is the year
							SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd yyyy");
							sdf2.parse(timeStr);
						}
					}
					catch(Exception ex)
					{
						System.err.println("unparsable data for "+line);
					}
						break;
					case 8:
						name = parts[i] == null ? "" : parts[i];
						break;
						
					case 9: 
						// Consumes every remaining token into the name, joined by single spaces.
						// For a symlink it stops at "->" so that the link target is left out.
						if (steps>8)
						{
							while(i<parts.length)
							{
								if((fields.symlink) && parts[i].trim().equals("->") )
								{
									i++; //the target, skip
									break;
								}
								name = name + " " + parts[i++];
							}	
								
						}
						break;
					default:
						break;
				}	
				steps++;
			}
		}
		name = name.trim();
	}	
	
}
