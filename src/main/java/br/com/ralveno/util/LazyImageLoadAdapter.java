/*
 * Builds ListView rows from a list of Item objects, choosing layout, bound fields and click
 * behaviour by each item's tipoMenu. The constructor prepares Universal Image Loader option sets,
 * and getView picks one when a row shows a remote image. Clicks go to the hosting activity, cast
 * to the screen class that tipoMenu implies, so the adapter must be built with the matching
 * activity or a click throws ClassCastException. Items with tipoMenu 2, 5, 8, 9 and 10 must be
 * EntryItem instances.
 */
package br.com.ralveno.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ralveno.codevipappvip.OfertasPremios;
import br.com.ralveno.codevipappvip.Postagem;
import br.com.ralveno.codevipappvip.ProcurarMarcacao;
import br.com.ralveno.codevipappvip.ProcurarPessoas;
import br.com.ralveno.codevipappvip.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;

public class LazyImageLoadAdapter extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * Static, so every adapter instance shares it, and each new adapter replaces it with one from
	 * its own activity.
	 */
	private static LayoutInflater inflater = null;
	private DisplayImageOptions optDefault;
	private DisplayImageOptions optFoto;
	private DisplayImageOptions optEmpresa;
	private DisplayImageOptions optRounded;
	private com.nostra13.universalimageloader.core.ImageLoader iLoader;

	private Activity activity;
	/**
	 * Held by reference; getCount and getView read it directly on every call.
	 */
	private ArrayList<Item> items;

	public LazyImageLoadAdapter(Activity activity, ArrayList<Item> items2) {
		this.activity = activity;
		this.items = items2;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Universal Image Loader
		iLoader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();

		// Every option set caches downloads on disk only, applies EXIF rotation, and shows one
		// placeholder while loading, for an empty URI and on failure. IN_SAMPLE_POWER_OF_2 decodes
		// with a power-of-two sample factor.
		this.optDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_oferta_padrao)
				.showImageForEmptyUri(R.drawable.icon_oferta_padrao)
				.showImageOnFail(R.drawable.icon_oferta_padrao)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		this.optFoto = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.sem_foto)
				.showImageForEmptyUri(R.drawable.sem_foto)
				.showImageOnFail(R.drawable.sem_foto).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.preProcessor(new BitmapProcessor() {

					@Override
					public Bitmap process(Bitmap bitmap) {
						// Only non-square bitmaps are reshaped: a 300x200 image is passed to
						// ImageHelper with a 300x300 target and CROP logic.
						if (bitmap.getWidth() != bitmap.getHeight()) {
							int tamanho;
							if (bitmap.getWidth() < bitmap.getHeight()) {
								tamanho = bitmap.getHeight();
							} else {
								tamanho = bitmap.getWidth();
							}
							bitmap = ImageHelper.createScaledBitmap(bitmap,
									tamanho, tamanho, ImageHelper.ScalingLogic.CROP);
						}
						return bitmap;
					}
				}).build();

		// Used by tipoMenu 9 rows.
		this.optEmpresa = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_nova_empresa)
				.showImageForEmptyUri(R.drawable.icon_nova_empresa)
				.showImageOnFail(R.drawable.icon_nova_empresa)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		// Used by tipoMenu 8 and 10 rows. IN_SAMPLE_INT allows any integer sample factor, and the
		// corner radius is 45dp converted to pixels.
		this.optRounded = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.sem_foto_redondo)
				.showImageForEmptyUri(R.drawable.sem_foto_redondo)
				.showImageOnFail(R.drawable.sem_foto_redondo)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(
						new RoundedBitmapDisplayer(Conversor.dpToPx(45,
								activity.getApplicationContext())))
				.preProcessor(new BitmapProcessor() {

					@Override
					public Bitmap process(Bitmap bitmap) {
						if (bitmap.getWidth() != bitmap.getHeight()) {
							int tamanho;
							if (bitmap.getWidth() < bitmap.getHeight()) {
								tamanho = bitmap.getHeight();
							} else {
								tamanho = bitmap.getWidth();
							}
							bitmap = ImageHelper.createScaledBitmap(bitmap,
									tamanho, tamanho, ImageHelper.ScalingLogic.CROP);
						}
						return bitmap;
					}
				}).build();

	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		Log.e("teste", "position: " + position);
		return position;
	}

	/**
	 * Row ids are the positions themselves.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps a row's looked-up views; each case fills only the ones its layout has and stores the
	 * holder as the view's tag.
	 */
	public static class ViewHolder {
		public TextView text;
		public TextView text1;
		public TextView textWide;
		public ImageView image;
	}

	@Override
	public int getViewTypeCount() {
		// BaseAdapter reports one view type; every call inflates a fresh layout rather than
		// reusing convertView.
		return super.getViewTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// position must lie in 0..getCount()-1, or get throws IndexOutOfBoundsException.
		Item i = items.get(position);

		Log.e("teste", "position: " + position);
		// A null item, or a tipoMenu with no case, returns convertView unchanged.
		if (i != null) {
			Log.e("teste", "i.tipoMenu(): " + i.tipoMenu());
			switch (i.tipoMenu()) {
			case 2:
				final EntryItem ei2 = (EntryItem) i;
				view = inflater.inflate(R.layout.list_configuracoes, null);

				ViewHolder holder2 = new ViewHolder();
				holder2.text = (TextView) view
						.findViewById(R.id.txtNomeConfiguracao);
				view.setTag(holder2);

				// Setting all values in listview

				if (holder2.text != null) {
					holder2.text.setText(ei2.title);

				}

				// A null id leaves the row without a click listener.
				try {
					if (ei2.id != null) {
						view.setOnClickListener(new OnItemClickListener(ei2.id,
								position));
					}
				} catch (Exception e) {

					view.setOnClickListener(new OnItemClickListener(position));
				}
				break;
			case 5:
				final EntryItem ei5 = (EntryItem) i;
				view = inflater.inflate(R.layout.list_menu, null);

				ViewHolder holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.txtNomeMenu);
				holder.image = (ImageView) view.findViewById(R.id.imgListMenu);
				view.setTag(holder);

				// Setting all values in listview

				if (holder.text != null) {
					holder.text.setText(ei5.title);

				}

				if (holder.image != null) {
					holder.image.setImageResource(ei5.imagemInt);
				}

				// The id doubles as the position passed to the activity, so it must be numeric.
				// For id "7", selectItem gets ("7", 7). A non-numeric id throws
				// NumberFormatException before any listener is set, so the catch attaches a click
				// on the list position with an empty itemId and no long-click.
				try {
					if (ei5.id != null) {
						view.setOnClickListener(new OnItemClickListener(ei5.id,
								Integer.parseInt(ei5.id)));
						view.setOnLongClickListener(new OnItemLongClickListener(
								ei5.id));
					}
				} catch (Exception e) {
					view.setOnClickListener(new OnItemClickListener(position));
				}
				break;
			case 7:
				// Static layout with no data bound.
				view = inflater.inflate(R.layout.layout_post_experiencia, null);
				break;
			case 8:
				final EntryItem ei = (EntryItem) i;
				view = inflater.inflate(R.layout.list_procura_post, null);

				ViewHolder holder8 = new ViewHolder();
				holder8.text = (TextView) view
						.findViewById(R.id.txtNomeParceiro);
				holder8.image = (ImageView) view
						.findViewById(R.id.imgListParceiros);
				view.setTag(holder8);

				// Setting all values in listview

				if (holder8.text != null) {
					holder8.text.setText(ei.title);
				}

				if (holder8.image != null) {
					// A null or empty imagemUrl makes the loader show the rounded no-photo
					// placeholder.
					iLoader.displayImage(ei.imagemUrl,
							holder8.image, optRounded);
				}
				// Hands the chosen id and title to Postagem.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Postagem postagem = ((Postagem) activity);
						postagem.selectItem(ei.id, ei.title);
					}
				});
				break;
			case 9:
				final EntryItem ei9 = (EntryItem) i;
				view = inflater
						.inflate(R.layout.list_procura_post_activity, null);
				ViewHolder holder9 = new ViewHolder();
				holder9.text = (TextView) view
						.findViewById(R.id.txtNomeParceiro);
				holder9.image = (ImageView) view
						.findViewById(R.id.imgListParceiros);
				final CheckBox cBoxMarcado = (CheckBox) view
						.findViewById(R.id.cBoxMarcado);

				view.setTag(holder9);

				// Setting all values in listview

				if (holder9.text != null) {
					holder9.text.setText(ei9.title);
				}

				if (holder9.image != null) {
					// Carregando as imagens
					ImageView image9 = holder9.image;
					try {
						// Only a null URL falls back to imagemInt; an empty string still goes to
						// the loader and shows the company placeholder.
						if (ei9.imagemUrl != null) {
							iLoader.displayImage(ei9.imagemUrl,
									image9, optEmpresa);
						} else {
							image9.setImageResource(ei9.imagemInt);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// se já esta marcado, desmarco
						if (cBoxMarcado.isChecked()) {
							cBoxMarcado.setChecked(false);
						}
						// se já não estava marcado, marco
						else {
							cBoxMarcado.setChecked(true);
						}
						// Called on every tap whether the box was just checked or unchecked, so
						// ProcurarMarcacao must track the toggle itself.
						ProcurarMarcacao procurarMarcacao = (ProcurarMarcacao) activity;
						procurarMarcacao.selectItem(ei9.id, ei9.title);
					}
				});
				break;
			case 10:
				final EntryItem ei10 = (EntryItem) i;
				view = inflater.inflate(R.layout.list_procura_pessoa, null);
				ViewHolder holder10 = new ViewHolder();
				holder10.text = (TextView) view
						.findViewById(R.id.txtNomeParceiro);
				holder10.image = (ImageView) view
						.findViewById(R.id.imgListParceiros);
				RelativeLayout layout = (RelativeLayout) view
						.findViewById(R.id.layoutLista);

				view.setTag(holder10);

				// Setting all values in listview

				if (holder10.text != null) {
					holder10.text.setText(ei10.title);
				}

				if (holder10.image != null) {
					// Carregando as imagens
					ImageView image10 = holder10.image;
					try {
						if (ei10.imagemUrl != null) {
							iLoader.displayImage(ei10.imagemUrl,
									image10, optRounded);
						} else {
							image10.setImageResource(ei10.imagemInt);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ProcurarPessoas procurarPessoas = ((ProcurarPessoas) activity);
						// Id and title are joined with a hyphen: id "12" and title "Loja" give
						// "12-Loja". The first argument is always 0.
						procurarPessoas.selectItem(0,
								ei10.id + "-" + ei10.title);
					}
				});
				break;
			}
		}

		return view;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Reports long presses on tipoMenu 5 rows to OfertasPremios.
	 */
	private class OnItemLongClickListener implements View.OnLongClickListener {
		private String itemId = "";

		public OnItemLongClickListener(String id) {
			super();
			this.itemId = id;
		}

		@Override
		public boolean onLongClick(View v) {
			OfertasPremios ofertasPremios = ((OfertasPremios) LazyImageLoadAdapter.this.activity);
			ofertasPremios.longClickItem(itemId);
			// Returning true consumes the long press, so no click fires after it.
			return true;
		}
	}

	/**
	 * Carries the id and position to OfertasPremios on click. Built with a position only, itemId
	 * stays an empty string. mPosition is the list position, or the parsed id for tipoMenu 5.
	 */
	private class OnItemClickListener implements View.OnClickListener {
		private int mPosition;
		private String itemId = "";

		OnItemClickListener(int position) {
			mPosition = position;
		}

		OnItemClickListener(String id, int position) {
			this.itemId = id;
			mPosition = position;
		}

		@Override
		public void onClick(View arg0) {
			OfertasPremios ofertasPremios = ((OfertasPremios) LazyImageLoadAdapter.this.activity);
			ofertasPremios.selectItem(itemId, mPosition);
		}
	}

}
