/* Stand-in for the PLM platform, not its code (see README.md): only a type here. */
package com.lanvebex.vplm.data;

import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;

public abstract class PLMxJExpandAttributeFilter implements IPLMExpandFilter
{
}
