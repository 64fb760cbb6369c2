/*
 * Feeds a RecyclerView from the fragment's rows list, where each row's viewType picks one of seven
 * layouts and view types 0 and 2 pack two cells into one row. Binding turns a row index into
 * Position values through the fragment, reads the cell's product, resume, header or link data,
 * loads pictures through ImageLoaderWrapper, and attaches click listeners that carry the Position
 * so handlers can find the cell again. Sizes are derived from the RecyclerView's measured width,
 * so binding has to happen after that list is laid out. The adapter also writes the fragment's
 * viewPager and pendingIndex, which the slideshow timer reads to advance the carousel.
 */
package net.cyrinia.belezuca.ui;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tobishiba.circularviewpager.library.CircularViewPagerHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.ActionLink;
import net.cyrinia.belezuca.model.NearestStore;
import net.cyrinia.belezuca.model.Price;
import net.cyrinia.belezuca.model.Product;
import net.cyrinia.belezuca.model.ProductResume;
import net.cyrinia.belezuca.ui.utils.CarouselAdapter;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.utils.StringFormatter;

public class BookFragment$BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Owning fragment; its rows, resources, child fragment manager and RecyclerView are read on
	 * every bind.
	 */
	final BookFragment fragment;
	
	/**
	 * Pixel widths derived from the RecyclerView's measured width; 0 means the value is computed
	 * when asked for.
	 */
	private int bannerWidth = 0;
	private int productWidth = 0;
	private int linksWidth = 0;
	
	public BookFragment$BookAdapter (BookFragment f) {
		fragment = f;
	}
	
	@Override
	public int getItemCount() {
		// A null rows list shows an empty list rather than failing.
		return (fragment.rows != null) ? fragment.rows.size() : 0;
	}
	
	@Override
	public int getItemViewType(int itemIndex) {
		// The type comes from the row, not from its items, so a composite row has one type and one
		// holder for both of its cells.
		return fragment.rows.get(itemIndex).viewType;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// Each type inflates its own layout with attachToRoot false, since RecyclerView adds the
		// view itself; onBindViewHolder later casts the holder back to the class made here for the
		// same type number, so the two switches must stay in step.
		switch (viewType) {
		case 5:
			View cover = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_cover_item, parent, false);
			holder = new BookFragment$BookAdapter$HeaderHolder(this, cover);
			break;
		case 6:
			View links = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_links_item, parent, false);
			holder = new BookFragment$BookAdapter$LinksHolder(this, links);
			break;
		case 3:
			View product = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_product_item, parent, false);
			holder = new BookFragment$BookAdapter$ProductHolder(this, product);
			break;
		case 4:
			View interactivity = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_interactivity_item, parent, false);
			holder = new BookFragment$BookAdapter$InteractivityHolder(this, interactivity);
			break;
		case 2:
			View prodInt = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_prod_int_item, parent, false);
			holder = new BookFragment$BookAdapter$ProdIntHolder(this, prodInt);
			break;
		case 1:
			View resume = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_product_resume_item, parent, false);
			holder = new BookFragment$BookAdapter$ResumeHolder(this, resume);
			break;
		case 0:
			View prodProd = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_prod_prod_item, parent, false);
			holder = new BookFragment$BookAdapter$ProdProdHolder(this, prodProd);
			break;
		default:
				// Any type outside 0 to 6 means rows holds a value this adapter has no layout for.
				throw new IllegalStateException("unexpected view type: " + viewType);
		}
		
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int itemIndex) {
		// Composite rows bind item 0 and item 1 of the same row, found through createPosition with the
		// second index.
		switch (getItemViewType(itemIndex)) {
		case 5:
			bindHeader((BookFragment$BookAdapter$HeaderHolder)holder, fragment.createPosition(itemIndex, 0));
			break;
		case 6:
			bindLinks((BookFragment$BookAdapter$LinksHolder)holder, fragment.createPosition(itemIndex, 0));
			break;
		case 3:
			bindProduct((BookFragment$BookAdapter$ProductHolder)holder, fragment.createPosition(itemIndex, 0));
			break;
		case 4:
			bindInteractivity((BookFragment$BookAdapter$InteractivityHolder)holder, fragment.createPosition(itemIndex, 0));
			break;
		case 2:
			BookFragment$BookAdapter$ProdIntHolder prodInt = (BookFragment$BookAdapter$ProdIntHolder) holder;
			bindProduct(prodInt.product, fragment.createPosition(itemIndex, 0));
			bindInteractivity(prodInt.interactivity, fragment.createPosition(itemIndex, 1));
			break;
		case 1:
			bindResume((BookFragment$BookAdapter$ResumeHolder)holder, fragment.createPosition(itemIndex, 0));
			break;
		case 0:
			BookFragment$BookAdapter$ProdProdHolder prodProd = (BookFragment$BookAdapter$ProdProdHolder) holder;
			bindProduct(prodProd.firstProduct, fragment.createPosition(itemIndex, 0));
			bindProduct(prodProd.secondProduct, fragment.createPosition(itemIndex, 1));
			break;
		}
	}
	
	/**
	 * Picks one of five palette colours with a fresh Random on each call and resolves the resource
	 * id to a colour int, so the same cell may get a different colour each time it is rebound.
	 */
	public int randomColor() {
		Random rnd = new Random();
		int color;
		switch (rnd.nextInt(5)) {
		case 0:
			color = R.color.light_blue_1;
			break;
		case 1:
			color = R.color.light_purple_1;
			break;
		case 2:
			color = R.color.orange_1;
			break;
		case 3:
			color = R.color.light_purple_3;
			break;
		case 4:
			color = R.color.bright_red_1;
			break;
		default:
			// nextInt(5) only returns 0 to 4, so this branch is reached only if the case list and
			// that bound fall out of step.
			throw new IllegalStateException("Unexpected int");
		}
		
		return fragment.getResources().getColor(color);
	}
	
	/**
	 * Binds one product cell; composite rows call it twice, with item 0 and item 1 of the same
	 * row, each into its own sub-holder.
	 */
	private void bindProduct(BookFragment$BookAdapter$ProductHolder holder, BookFragment$Position pos) {
		BookFragment$BookRow row = fragment.rows.get(pos.rowIndex);
		BookFragment$RowItem item = row.items.get(pos.itemIndex);
		
		final String imgUrl = item.product.pictureUrl;
		ImageLoaderWrapper imageLoader = new ImageLoaderWrapper();
		// The thumbnail is the placeholder view shown while the image loads, which is why it gets
		// the random background colour.
		holder.thumbnail.setBackgroundColor(randomColor());
		imageLoader.setPlaceholderView(holder.thumbnail).displayImage(imgUrl, holder.image);
		
		// The badge container becomes a square whose side is the banner width, e.g. 512 by 512
		// pixels for the worked example at computeBannerWidth.
		int badgeWidth = computeBannerWidth(holder.itemView);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(badgeWidth, badgeWidth);
		holder.badgeContainer.setLayoutParams(layoutParams);
		// Listeners are replaced on every bind because holders are recycled; a listener left from
		// an earlier bind would point at another row's Position.
		holder.image.setOnClickListener(new BookFragment$BookAdapter$ProductImageClickListener(this, pos));
		
		final Product prod = item.product;
		final Drawable drawable;
		// Liked products show the pressed badge; the like count goes into nameText.
		if (prod.liked) {
			drawable = fragment.getResources().getDrawable(R.drawable.badge_timeline_pressed);
		} else {
			drawable = fragment.getResources().getDrawable(R.drawable.badge_timeline);
		}
		
		holder.logo.setImageDrawable(drawable);
		holder.nameText.setText(String.valueOf(prod.likes));
		holder.overlayView.setOnClickListener(new BookFragment$BookAdapter$ProductLikeClickListener(this, pos));
		holder.priceView.setOnClickListener(new BookFragment$BookAdapter$ProductPriceClickListener(this, pos));
	}
	
	/**
	 * Binds a resume cell; unlike the other binders it reads the cell through fragment.getItem
	 * rather than indexing rows directly.
	 */
	private void bindResume(BookFragment$BookAdapter$ResumeHolder holder, BookFragment$Position pos) {
		final BookFragment$RowItem item = fragment.getItem(pos);
		final ProductResume resume = item.resume;

		new ImageLoaderWrapper().setPlaceholderView(holder.progress).displayImage(resume.storeGroupThumbnail, holder.logo);
		
		// A nearest store takes precedence: it shows the formatted distance and gets a click
		// target, and only without one does the title say buy online or show online.
		if (resume.nearestStore != null) {
			final NearestStore store = resume.nearestStore;
			final float distance = (float) store.distance;
			String units = StringFormatter.formatDistance(distance, 1);
			holder.titleText.setText(units);
			
			holder.loadingView.setOnClickListener(new BookFragment$BookAdapter$NearestStoreClickListener(this, store, resume));
		} else if (resume.inAppPurchasable) {
			holder.titleText.setText(R.string.action_buy_online);
			// Clearing the listener matters with recycled holders, which may still carry the store
			// listener of an earlier row.
			holder.loadingView.setOnClickListener(null);
		} else {
			holder.titleText.setText(R.string.action_show_online);
			holder.loadingView.setOnClickListener(null);
		}
		
		// Photo URLs are copied in array order for the picture pager.
		List<String> urls = new ArrayList<String>(resume.photos.length);
		for (int i = 0; i < resume.photos.length; i++) {
			urls.add(resume.photos[i].url);
		}
		
		// Only a single photo hides the indicator; an empty photos array still shows it.
		holder.pageIndicator.setVisibility((urls.size() == 1) ? View.GONE : View.VISIBLE);
		
		// The pager is made square at the product width, e.g. 1000 by 1000 pixels.
		int width = computeProductWidth(holder.itemView, holder.primaryView);
		FragmentManager fm = fragment.getChildFragmentManager();
		BookFragment$BookAdapter$PicturePagerAdapter adapter = new BookFragment$BookAdapter$PicturePagerAdapter(this, fm, pos.rowIndex, urls);
		// Each row's pager gets its own positive id, derived from the row index, before its
		// adapter is attached.
		holder.pager.setId(pos.rowIndex + 1);
		holder.pager.setPagerAdapter(adapter);
		holder.pager.setPageIndicator(holder.pageIndicator);
		holder.pager.setLayoutParams(new FrameLayout.LayoutParams(width, width));
		
		holder.picture.setText(resume.name);
		
		final Price price = resume.price;
		if (price != null) {
			holder.detailsView.setVisibility(View.VISIBLE);
			// Type 1 shows a plain price, 2 a new and old price pair, 3 a discount detail, 4 a
			// struck-through value with a second figure; any other type leaves these views as the
			// recycled holder had them.
			switch (price.type) {
			case 1:
				String price1 = StringFormatter.formatCurrency(price.value);
				holder.priceText.setText(price1);
				holder.priceText.setVisibility(View.VISIBLE);
				holder.oldPriceText.setVisibility(View.GONE);
				holder.discountText.setVisibility(View.GONE);
				holder.discountView.setVisibility(View.GONE);
				
				// The caption appears only for in-app purchasable items when the fragment's
				// discount is nonzero; it shows the exchange's maximum points and the price less
				// its maximum discount, e.g. value 100 and maxDiscount 30 give a formatted 70.
				if (item.resume.inAppPurchasable) {
					if (fragment.discount == 0){
						holder.captionText.setVisibility(View.GONE);
					} else {
						String caption = fragment.getString(R.string.caption_buy_exchange, fragment.exchange.maxPoints, StringFormatter.formatCurrency(price.value - fragment.exchange.maxDiscount));
						holder.captionText.setText(caption);
						holder.captionText.setVisibility(View.VISIBLE);
					}					
				} 
				
				break;
				
			case 2:
				String price2 = StringFormatter.formatCurrency(price.value);
				String oldPrice = StringFormatter.formatCurrency(price.otherValue);
				String oldPriceText = fragment.getString(R.string.label_product_discount, price2, oldPrice);
				holder.oldPriceText.setText(oldPriceText);
				holder.priceText.setVisibility(View.GONE);
				holder.oldPriceText.setVisibility(View.VISIBLE);
				holder.discountText.setVisibility(View.GONE);
				holder.discountView.setVisibility(View.GONE);
				break;
				
			case 3:
				String discount = StringFormatter.formatCurrency(price.value);
				String discountText = fragment.getString(R.string.label_product_discount_detail, discount);
				holder.discountText.setText(discountText);
				holder.discountText.setVisibility(View.VISIBLE);
				holder.priceText.setVisibility(View.GONE);
				holder.oldPriceText.setVisibility(View.GONE);
				holder.discountText.setVisibility(View.VISIBLE);
				holder.discountView.setVisibility(View.GONE);
				break;
				
			case 4:
				String rating = StringFormatter.formatCurrency(price.value);
				String ratingCount = StringFormatter.formatCurrency(price.otherValue);
				holder.ratingText.setText(rating);
				// The strike-through flag is OR-ed into the current paint flags so the other flags
				// are kept.
				holder.ratingText.setPaintFlags(holder.ratingText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.reviewsText.setText(ratingCount);
				holder.priceText.setVisibility(View.GONE);
				holder.oldPriceText.setVisibility(View.GONE);
				holder.discountText.setVisibility(View.GONE);
				holder.discountView.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			// Without a price the whole details group is hidden.
			holder.detailsView.setVisibility(View.GONE);
		}
		
		Drawable drawable;
		if (resume.liked) {
			drawable = fragment.getResources().getDrawable(R.drawable.ic_liked);
		} else {
			drawable = fragment.getResources().getDrawable(R.drawable.ic_like);
		}
		
		holder.badge.setImageDrawable(drawable);
		holder.badge.setOnClickListener(new BookFragment$BookAdapter$ResumeLikeClickListener(this, pos));
		
		// The buy button shows for in-app purchasable items or when a website URL is present; the
		// drawable tells those two cases apart.
		final boolean onlineVisible = resume.inAppPurchasable;
		final boolean show = onlineVisible || !TextUtils.isEmpty(resume.websiteUrl);
		if (onlineVisible) {
			drawable = fragment.getResources().getDrawable(R.drawable.badge_buy);
		} else {
			drawable = fragment.getResources().getDrawable(R.drawable.badge_buy_click);
		}
		holder.buyView.setImageDrawable(drawable);
		holder.buyView.setVisibility((onlineVisible || show) ? View.VISIBLE : View.GONE);
		holder.buyView.setOnClickListener(new BookFragment$BookAdapter$BuyClickListener(this, item));
		// The share divider is shown only when the fragment has a nonzero bookId.
		holder.divider.setVisibility(fragment.bookId != 0 ? View.VISIBLE : View.GONE);
		holder.divider.setOnClickListener(new BookFragment$BookAdapter$ResumeShareClickListener(this, pos));
		
		// The flip listeners get the item and this holder so they can act on this cell's views.
		holder.headerView.setOnClickListener(new BookFragment$BookAdapter$HeaderFlipClickListener(this, item, holder, resume));
		holder.availabilityText.setText(resume.name);
		holder.secondaryView.setOnClickListener(new BookFragment$BookAdapter$SecondaryFlipClickListener(this, item, holder));
		
		// Repeats the same four price cases into the availability group's views, so both groups
		// show the same figures.
		if (price != null) {
			holder.availabilityView.setVisibility(View.VISIBLE);
			switch (price.type) {
			case 1:
				String price1 = StringFormatter.formatCurrency(price.value);
				holder.storeText.setText(price1);
				holder.storeText.setVisibility(View.VISIBLE);
				holder.addressText.setVisibility(View.GONE);
				holder.distanceText.setVisibility(View.GONE);
				holder.mapView.setVisibility(View.GONE);
				break;
			case 2:
				String price2 = StringFormatter.formatCurrency(price.value);
				String oldPrice = StringFormatter.formatCurrency(price.otherValue);
				String oldPriceText = fragment.getString(R.string.label_product_discount, price2, oldPrice);
				holder.addressText.setText(oldPriceText);
				holder.storeText.setVisibility(View.GONE);
				holder.addressText.setVisibility(View.VISIBLE);
				holder.distanceText.setVisibility(View.GONE);
				holder.mapView.setVisibility(View.GONE);
				break;
			case 3:
				String discount = StringFormatter.formatCurrency(price.value);
				String discountText = fragment.getString(R.string.label_product_discount_detail, discount);
				holder.distanceText.setText(discountText);
				holder.distanceText.setVisibility(View.VISIBLE);
				holder.storeText.setVisibility(View.GONE);
				holder.addressText.setVisibility(View.GONE);
				holder.distanceText.setVisibility(View.VISIBLE);
				holder.mapView.setVisibility(View.GONE);
				break;
			case 4:
				String rating = StringFormatter.formatCurrency(price.value);
				String ratingCount = StringFormatter.formatCurrency(price.otherValue);
				holder.hoursText.setText(rating);
				holder.hoursText.setPaintFlags(holder.hoursText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.phoneText.setText(ratingCount);
				holder.storeText.setVisibility(View.GONE);
				holder.addressText.setVisibility(View.GONE);
				holder.distanceText.setVisibility(View.GONE);
				holder.mapView.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			holder.availabilityView.setVisibility(View.GONE);
		}
		
		if (price != null) {
			holder.websiteText.setText(price.featuredOn);
			// The source is parsed as HTML, so markup in it is rendered rather than shown as text.
			holder.emailText.setText(Html.fromHtml(price.source));
			holder.websiteText.setVisibility(View.VISIBLE);
			holder.emailText.setVisibility(View.VISIBLE);
		} else {
			holder.websiteText.setVisibility(View.GONE);
			holder.emailText.setVisibility(View.GONE);
		}
		
		holder.fullText.setText(resume.description);
		// INVISIBLE, unlike GONE, keeps the separator's space in the layout when the item is not
		// of view type 2.
		holder.separatorView.setVisibility(item.viewType == 2 ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Binds an interactivity cell; only its height and click listener depend on the row.
	 */
	private void bindInteractivity(BookFragment$BookAdapter$InteractivityHolder holder, BookFragment$Position pos) {
		BookFragment$BookRow row = fragment.rows.get(pos.rowIndex);
		BookFragment$RowItem item = row.items.get(pos.itemIndex);
		
		// Height is the banner width plus a fixed 55 pixels (6 and 49), e.g. 512 + 55 = 567,
		// written into the existing layout params in place; here the padding comes from the
		// fragment's root view, not the item view.
		holder.container.getLayoutParams().height = computeBannerWidth(fragment.getView()) + 6 + 49;
		holder.imageView.setOnClickListener(new BookFragment$BookAdapter$InteractivityClickListener(this, pos));
	}
	
	/**
	 * Always reads item 0 of the row, whatever pos.itemIndex holds.
	 */
	private void bindHeader(BookFragment$BookAdapter$HeaderHolder holder, BookFragment$Position pos) {
		BookFragment$BookRow row = fragment.rows.get(pos.rowIndex);
		BookFragment$Header header = row.items.get(0).header;
		// Cover and logo use separate loaders so each one has its own progress placeholder.
		ImageLoaderWrapper imageWrapper = new ImageLoaderWrapper();
		imageWrapper.setPlaceholderView(holder.pictureProgress).displayImage(header.book.pictureUrl, holder.pictureView);
		
		imageWrapper = new ImageLoaderWrapper();
		imageWrapper.setPlaceholderView(holder.secondaryProgress).displayImage(header.book.bookLogoUrl, holder.secondaryPicture);
		
		holder.titleText.setText(String.valueOf(header.book.likes));
		
		Drawable likeDrawable;
		if (header.book.liked) {
			likeDrawable = fragment.getResources().getDrawable(R.drawable.badge_timeline_pressed);
		} else {
			likeDrawable = fragment.getResources().getDrawable(R.drawable.badge_timeline);
		}
		holder.badgeView.setImageDrawable(likeDrawable);
		
		holder.overlayView.setOnClickListener(new BookFragment$BookAdapter$BookLikeClickListener(this, pos));
		holder.loadingView.setOnClickListener(new BookFragment$BookAdapter$BookShareClickListener(this, pos));
	}
	
	/**
	 * Builds a circular carousel from the links' picture URLs, in list order.
	 */
	private void bindLinks(BookFragment$BookAdapter$LinksHolder holder, BookFragment$Position pos) {
		BookFragment$BookRow row = fragment.rows.get(pos.rowIndex);
		BookFragment$RowItem item = row.items.get(pos.itemIndex);
		
		List<ActionLink> links = item.links;
		List<String> urls = new ArrayList<String>(links.size());
		for (ActionLink link  : links) {
			urls.add(link.pictureUrl);
		}
		
		holder.pager.setId(pos.rowIndex + 1);
		holder.pager.setAdapter(CarouselAdapter.create(fragment.getChildFragmentManager(), pos.rowIndex, urls));
		
		// The carousel is half as high as it is wide, e.g. 1048 by 524 pixels.
		int width = computeLinksWidth(holder.itemView);
		holder.pager.setLayoutParams(new FrameLayout.LayoutParams(width, width / 2));
		CircularViewPagerHandler handler = new CircularViewPagerHandler(holder.pager);
		handler.setOnPageChangeListener(new BookFragment$BookAdapter$CarouselPageChangeListener(this));		
		// Old listeners are cleared first so rebinding a recycled pager does not stack several
		// circular handlers.
		holder.pager.clearOnPageChangeListeners();
		holder.pager.addOnPageChangeListener(handler);
		
		int pageMargin = (int) fragment.getResources().getDimension(R.dimen.book_item_gap);
		// A negative page margin makes neighbouring pages overlap by the gap size.
		holder.pager.setPageMargin(-pageMargin);
		// The slideshow advances this pager; with several link rows, the one bound last is the one
		// it drives.
		fragment.viewPager = holder.pager;
		
	    // row whose carousel the slideshow advances
		fragment.pendingIndex = pos.rowIndex;
	}
	
	/**
	 * Half the width left after the parent's padding and four of each margin, e.g. measured width
	 * 1080, padding 32, colour margin 2 and margin 4 give (1080 - 32 - 8 - 16) / 2 = 512; each
	 * dimension is cast to int before it is multiplied by 4.
	 */
	private int computeBannerWidth(View parent) {
		int width;
		if (bannerWidth == 0) {
			int padding = parent.getPaddingLeft() + parent.getPaddingRight();
			int color = (int) fragment.getResources().getDimension(R.dimen.book_item_margin_color) * 4;
			int margin = (int) fragment.getResources().getDimension(R.dimen.book_item_margin) * 4;	
			width = (fragment.recyclerView.getMeasuredWidth() - padding - color - margin) / 2;
		} else {
			width = bannerWidth;
		}
		
		return width;
	}
	
	/**
	 * Measured width less the item's and the primary view's horizontal padding, e.g. 1080 - 32 -
	 * 48 = 1000; the first nonzero result is kept for later binds, so it must be taken after the
	 * RecyclerView has been measured.
	 */
	private int computeProductWidth(View parent, View primary) {
		if (productWidth == 0) {
			int padding = parent.getPaddingLeft() + parent.getPaddingRight();
			int color = primary.getPaddingLeft() + primary.getPaddingRight();
			productWidth = fragment.recyclerView.getMeasuredWidth() - padding - color;
		}
		
		return productWidth;
	}
	
	/**
	 * Measured width less the item's horizontal padding, e.g. 1080 - 32 = 1048, kept after the
	 * first nonzero result.
	 */
	private int computeLinksWidth(View parent) {
		if (linksWidth == 0) {
			int padding = parent.getPaddingLeft() + parent.getPaddingRight();
			linksWidth = fragment.recyclerView.getMeasuredWidth() - padding;
		}
		
		return linksWidth;
	}
}
