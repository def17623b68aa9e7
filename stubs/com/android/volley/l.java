// Stand-in for a Volley error class that MainClass names and the served Volley lacks.
package com.android.volley;

public class l extends VolleyError {
}
