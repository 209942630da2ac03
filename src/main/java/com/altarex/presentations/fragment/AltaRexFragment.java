package com.altarex.presentations.fragment;

import android.app.Fragment;

/**
 * The common base of the profile tabs and the edit and search forms. Each subclass takes its data
 * through setters before it is added, so none has constructor arguments.
 */
public class AltaRexFragment extends Fragment {
}
