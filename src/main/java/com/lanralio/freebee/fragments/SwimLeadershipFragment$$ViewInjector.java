/*
 * Connects SwimLeadershipFragment's twelve annotated view fields to the views of its inflated
 * layout through ButterKnife, and clears them again. inject resolves each field by resource id
 * from the given source and casts it to the field's declared type. reset sets the same twelve
 * fields back to null, so the fragment stops referencing views once its layout is released.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;
import com.lanralio.freebee.views.DataSourcePickerHorView;

public class SwimLeadershipFragment$$ViewInjector<T extends SwimLeadershipFragment> implements ButterKnife.Injector<T> {
  /**
   * Each field takes two steps. findRequiredView looks the id up in source and fails, naming the
   * field through the quoted description, when the view is absent. castView then casts that view
   * to the field's type and reports the field by name if the cast does not fit. The fragment's
   * onCreateView calls ButterKnife.inject before touching any of these fields, so all of them are
   * set by then.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listViewPersonal, "field 'listViewPersonal'");
    target.listViewPersonal = finder.castView(view, R.id.listViewPersonal, "field 'listViewPersonal'");
    view = finder.findRequiredView(source, R.id.listViewFacebook, "field 'listViewFacebook'");
    target.listViewFacebook = finder.castView(view, R.id.listViewFacebook, "field 'listViewFacebook'");
    view = finder.findRequiredView(source, R.id.view_distance_picker_facebook, "field 'distancePickerViewFacebook'");
    target.distancePickerViewFacebook = finder.castView(view, R.id.view_distance_picker_facebook, "field 'distancePickerViewFacebook'");
    view = finder.findRequiredView(source, R.id.listViewWorld, "field 'listViewWorld'");
    target.listViewWorld = finder.castView(view, R.id.listViewWorld, "field 'listViewWorld'");
    view = finder.findRequiredView(source, R.id.view_distance_picker_world, "field 'distancePickerViewWorld'");
    target.distancePickerViewWorld = finder.castView(view, R.id.view_distance_picker_world, "field 'distancePickerViewWorld'");
    view = finder.findRequiredView(source, R.id.radio_leadership_range, "field 'rdoLeadershipRange'");
    target.rdoLeadershipRange = finder.castView(view, R.id.radio_leadership_range, "field 'rdoLeadershipRange'");
    view = finder.findRequiredView(source, R.id.radio_leadership_swim_type, "field 'rdoSwimTypePersonal'");
    target.rdoSwimTypePersonal = finder.castView(view, R.id.radio_leadership_swim_type, "field 'rdoSwimTypePersonal'");
    view = finder.findRequiredView(source, R.id.radio_leadership_swim_type_facebook, "field 'rdoSwimTypeFacebook'");
    target.rdoSwimTypeFacebook = finder.castView(view, R.id.radio_leadership_swim_type_facebook, "field 'rdoSwimTypeFacebook'");
    view = finder.findRequiredView(source, R.id.radio_leadership_swim_type_world, "field 'rdoSwimTypeWorld'");
    target.rdoSwimTypeWorld = finder.castView(view, R.id.radio_leadership_swim_type_world, "field 'rdoSwimTypeWorld'");
    view = finder.findRequiredView(source, R.id.panel_personal, "field 'panelPersonal'");
    target.panelPersonal = finder.castView(view, R.id.panel_personal, "field 'panelPersonal'");
    view = finder.findRequiredView(source, R.id.panel_facebook, "field 'panelFacebook'");
    target.panelFacebook = finder.castView(view, R.id.panel_facebook, "field 'panelFacebook'");
    view = finder.findRequiredView(source, R.id.panel_world, "field 'panelWorld'");
    target.panelWorld = finder.castView(view, R.id.panel_world, "field 'panelWorld'");
  }

  /**
   * Nulls the fields in the same order inject set them. After this, the fragment's view fields
   * must not be dereferenced until inject runs again.
   */
  @Override public void reset(T target) {
    target.listViewPersonal = null;
    target.listViewFacebook = null;
    target.distancePickerViewFacebook = null;
    target.listViewWorld = null;
    target.distancePickerViewWorld = null;
    target.rdoLeadershipRange = null;
    target.rdoSwimTypePersonal = null;
    target.rdoSwimTypeFacebook = null;
    target.rdoSwimTypeWorld = null;
    target.panelPersonal = null;
    target.panelFacebook = null;
    target.panelWorld = null;
  }
}
